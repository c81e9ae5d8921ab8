/*
 * Process-wide singleton registry holding at most one plugin per class, keyed by the fully
 * qualified class name. init should run before registerPlugin, because registration passes the
 * stored context into each new plugin's constructor. Registration, removal and lookup are
 * synchronized, while the two broadcast methods iterate the same map without taking the lock. The
 * map is created lazily on the first registration, so every reader treats a null map as empty.
 */
package com.telnotra.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.telnotra.plugin.log.PluginLogTrace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * PluginCenter是用来管理调度所有插件的中枢。它同时也充当了一个IOC容器的角色，减少插件与插件之间的依赖<br/>
 * 插件的使用步骤：<br/>
 * <ul>
 * 	<li> 在使用插件之前，首先要定义好插件，也就是插件要继承自Plugin，实现其中的方法</li>
 *  <li> 插件需要用方法public void init(Context context, boolean debugable)来初始化</li>
 *  <li> 当插件准备好了之后，使用者就可以在主Activity中通过registerPlugin来注册一个自己需要的插件</li>
 *  <ul> 插件的实现者可以根据自己的需要实现一些公有接口，插件的调度器可以通过upcast来获得这些接口，方便插件的管理与使用</ul>
 *  <li> 使用完成之后，调用unregisterPlugin将其从插件中心中注销（可选）</li>
 * </ul>
 * 注：尽管在现实情况中我们要求了一个应用中同一插件（同一类）只生成一个实例，但我们不建议将插件写成单例模式，因为插件虽然最小化了依赖性，但他仍然是整个进程的基础，
 * 其生命周期与进程是保持一致的，如果很随意的调用unregisterPlugin会导致插件初始化与回收的大头，可能会引入一些奇怪的问题。
 *
 */
public class PluginCenter {
	/**
	 * Mirrors the flag pushed to PluginLogTrace so that isDebugable can report it.
	 */
	private boolean debugable;
	/**
	 * 程序工作的上下文，发挥Global的作用
	 */
	private Context appContext;
	/**
	 * 保存将要管理的插件
	 */
	private Map<String, Plugin> plugins;

	/**
	 * Created eagerly; the private constructor leaves logging off until init or setDebugable
	 * changes it.
	 */
	private static final PluginCenter INSTANCE = new PluginCenter();
	public static PluginCenter getInstance() {
		return INSTANCE;
	}
	private PluginCenter() {
		super();
		setDebugable(false);
	}

	/**
	 * 是否打印log
	 * @param isDebugable
	 */
	public void setDebugable(boolean isDebugable) {
		this.debugable = isDebugable;
		// The logger keeps its own flag, so updating only the field would leave logging unchanged.
		PluginLogTrace.setDebugable(isDebugable);
	}
	/**
	 * 初始化插件环境
	 * @param context		当前程序的上下文
	 * @param isDebugable	是否需要查看log跟踪信息
	 */
	public void init(Context context, boolean isDebugable) {
		// This context is what registerPlugin hands to each new plugin; plugins registered before
		// init receive null.
		this.appContext = context;
		this.setDebugable(isDebugable);
	}
	/**
	 * 注册一个插件，同一类的插件只会实例化一次
	 * @param cls
	 * 		  插件的类对象
	 * @params params 
	 * 		  初始化插件的参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Plugin> T registerPlugin(Class<T> cls, PluginParams params) {
		Plugin p = null;
		
		if (cls != null) {
			if (plugins == null) {
				// Small initial capacity; the map grows as more classes register.
				plugins = new HashMap<String, Plugin>(3);
			}
			// getName is the fully qualified name, so same-named classes in different packages
			// stay distinct; a repeat registration returns the existing instance and ignores the
			// new params.
			p = plugins.get(cls.getName());
			if (p == null) {
				p = Plugin.newInstance(appContext, cls, params);
				// A failed construction is not stored, so a later call tries again.
				if (p != null)
					plugins.put(cls.getName(), p);
				else
					PluginLogTrace.e("can't instance Plugin: class=" + cls.getName());
			}
		}
		// Null when cls is null or construction failed.
		return (T) p;
	}
	/**
	 * 按类注销一个插件，始终返回null
	 * @param cls
	 */
	public synchronized <T extends Plugin> T unregusterPlugin(Class<T> cls) {
		if (cls != null && plugins != null)
			plugins.remove(cls.getName());
		// The result is always null, letting a caller clear its own reference in one assignment.
		return null;
	}
	/**
	 * 注销一个插件
	 * @param plugin
	 */
	public synchronized void unregisterPlugin(Plugin plugin) {
		if (plugin != null && plugins != null) {
			// newInstance constructs exactly the class passed to registerPlugin, so the instance's
			// runtime class name matches the key it was stored under.
			plugins.remove(plugin.getClass().getName());
		}
	}
	/**
	 * 为一个插件做向上转型
	 * @param cls
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Plugin> T getRegisteredPlugin(Class<T> cls) {
		// Keys are exact class names, so asking with a superclass returns null even when a
		// subclass is registered.
		if (cls != null && plugins != null)
			return (T) plugins.get(cls.getName());
		else
			return null;
	}
	/**
	 * 通知所有注册的插件，应用已经初始化
	 * @param app
	 */
	public void onApplicationCreate(Application app) {
		if (plugins != null) {
			// Plugins are notified in HashMap iteration order, which is not registration order.
			Iterator<Map.Entry<String, Plugin>> iter = plugins.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Plugin> entry = iter.next();
				Plugin p = entry.getValue();
				if (p != null) {
					p.onApplicationCreate(app);
				}
			}
		}
	}
	/**
	 * 通知所有注册的插件，主Activity已经加载
	 * @param mainAct
	 */
	public void onMainActivityCreate(Activity mainAct) {
		// Same traversal as onApplicationCreate, also in HashMap order.
		if (plugins != null) {
			Iterator<Map.Entry<String, Plugin>> iter = plugins.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Plugin> entry = iter.next();
				Plugin p = entry.getValue();
				if (p != null) {
					p.onMainActivityCreate(mainAct);
				}
			}
		}
	}
	
	public boolean isDebugable() {
		return debugable;
	}
}
