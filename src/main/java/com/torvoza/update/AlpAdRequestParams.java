/*
 * Builds the query string sent to the ad server. The constructor gathers values into three maps:
 * device details from AlpDeviceContext and Build, app details from AlpAppContext, and policy state
 * from AlpSharedContext. getQueryString then joins them as URL-encoded key=value pairs separated
 * by '*'. It emits the device group first, then the app group, then the policy group. A null
 * context leaves out only its own group's values, and null values are dropped.
 */
package com.torvoza.update;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * 返回给广告服务器请求
 */
public class AlpAdRequestParams {

	 /**
	  * These are raw HashMaps, so the order of pairs inside each group is not fixed. Only the
	  * order of the groups is set, by getQueryString.
	  */
	 private Map deviceParams = new HashMap();
	 private Map appParams = new HashMap();
	 private Map policyParams = new HashMap();

	//设备信息, 程序信息, 策略信息
	public AlpAdRequestParams(AlpDeviceContext deviceContext, AlpAppContext appContext, AlpSharedContext sharedContext) {

		// With a null deviceContext, the ids, operator and screen size are left out, but the Build
		// fields and platform constants below are still added.
		if (deviceContext != null) {
			deviceParams.put("did", deviceContext.getDeviceId());//设备id
			deviceParams.put("cou", deviceContext.getCountryCode());//国家码
			deviceParams.put("car", deviceContext.getNetworkOperator());//运行商码
			deviceParams.put("pt", deviceContext.getPhoneType());//电话类型
			deviceParams.put("pnt", deviceContext.getNetworkType());//电话网络类型
			// The int sizes are autoboxed here and turned into text later by toString, so a height
			// of 480 is sent as "480".
			deviceParams.put("h", deviceContext.getDisplayHeight());//高
			deviceParams.put("w", deviceContext.getDisplayWidth());//宽
		}
		deviceParams.put("mo", Build.MODEL);//手机型号
		deviceParams.put("br", Build.BRAND);//手机品牌
		deviceParams.put("pro", Build.PRODUCT);//产品名
		deviceParams.put("ve", Build.VERSION.RELEASE);// android OS 版本
		deviceParams.put("bo", Build.BOARD);// 手机主板名
		deviceParams.put("sdk", Build.VERSION.SDK);// 手机 sdk 版本
		deviceParams.put("adv", AdPlatform.Version);// 广告平台版本
		deviceParams.put("adt", AdPlatform.Brand);// 广告平台类型

		if (appContext != null) {
			appParams.put("pn", appContext.getChannelId());// 渠道号
			appParams.put("vn", appContext.getVersionCode());// app 版本号
			appParams.put("avn", appContext.getVersionName());// app 版本名
		}

		if (sharedContext != null) {
			policyParams.put("pi", sharedContext.getPolicyId());// 策略ID
			policyParams.put("pv", sharedContext.getPolicyVersion());// 策略版本
			
			//shared 中的信息
			policyParams.put("inrc", sharedContext.getRecordInfo());
			//客户端唯一id
			policyParams.put("cg", sharedContext.getClientGuid());
			//是否新用户		
			policyParams.put("inu", sharedContext.isNewUser());			
			long lastUpdateCheckTime = sharedContext.getLastUpdateCheckTime();
			// Milliseconds since the last update check. A check 25 hours ago gives 90,000,000,
			// which is more than 86,400,000, so "up" is added. Exactly 24 hours is not, because
			// the test is strict. A stored time of 0 gives the whole epoch time, so the flag is
			// set.
			long delta = new Date().getTime() - lastUpdateCheckTime;
			if (delta > 24 * 60 * 60 * 1000) {
				policyParams.put("up", "gnv");
			}
			policyParams.put("upi", sharedContext.getUpdateId());
			policyParams.put("upv", sharedContext.getUpdateVersion());
			policyParams.put("pmi", sharedContext.getPromoteId());
			policyParams.put("pmv", sharedContext.getPromoteVersion());

			policyParams.put("aai", sharedContext.getAboutId());
			policyParams.put("aav", sharedContext.getAboutVersion());
			policyParams.put("fsai", sharedContext.getFullScreenId());
			policyParams.put("fsav", sharedContext.getFullScreenVersion());
			
		}		
		
		// These three are added even when sharedContext is null, so the policy group is never
		// empty.
		policyParams.put("srp", "1");	// 策略拉取 always <b>1</b>
		policyParams.put("iare", "1");
		policyParams.put("pm", "gnp");
	}

	//拼接查询字符串, 参数以 * 分隔
	public String getQueryString() {
		StringBuilder b = new StringBuilder();
		for(Iterator i = deviceParams.entrySet().iterator(); i.hasNext();) {
			Map.Entry each = (Map.Entry) i.next();
			// A null value drops both the key and its separator.
			if (each.getValue() == null) {
				continue;
			}
			try {
				// Values are encoded as UTF-8 form data, so a model such as "Pixel 5" is sent as
				// "Pixel+5".
				String encode = URLEncoder.encode(each.getValue().toString(), "utf-8");
				b.append(each.getKey()).append("=").append(encode);
				// Every device and app pair ends with '*', so the next group can be appended
				// directly.
				b.append("*"); // 设备信息的分隔符
			} catch (UnsupportedEncodingException e) {
				// Java platforms must support UTF-8, so this branch is not reached in practice.
				e.printStackTrace();
			}
		}
		for(Iterator i = appParams.entrySet().iterator(); i.hasNext();) {
			Map.Entry each = (Map.Entry) i.next();			
			if (each.getValue() == null) {
				continue;
			}
			try {
				String encode = URLEncoder.encode(each.getValue().toString(), "utf-8");
				b.append(each.getKey()).append("=").append(encode);
				b.append("*"); // 应用信息的分隔符
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		for(Iterator i = policyParams.entrySet().iterator(); i.hasNext();) {
			Map.Entry each = (Map.Entry) i.next();
			if (each.getValue() != null) {
				try {
					String encode = URLEncoder.encode(each.getValue().toString(), "utf-8");
					b.append(each.getKey()).append("=").append(encode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// The separator goes only between policy pairs. Since this group is never empty, the
			// result ends with a pair and not with '*', e.g. "did=abc*mo=X*...*srp=1".
			if( i.hasNext()) {
				b.append("*");	// 参数的分隔符
			}
		}
		return b.toString();
	}
}
