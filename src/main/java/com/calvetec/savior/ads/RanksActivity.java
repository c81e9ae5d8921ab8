/*
 * Shows a ranked list of apps from the recommendation plugin and lets the user download or vote
 * for each entry. onCreate registers the activity on the plugin as ranks, image and vote listener
 * and starts an asynchronous fetch. onRetrieveRanks then installs a RankAdapter, onImageRetrieved
 * redraws rows once icons arrive, and voteFinished passes vote results on to the adapter. A
 * package broadcast receiver keeps each row's installed state current. onDestroy removes the same
 * listeners and the receiver, so registration and removal have to stay paired.
 */
package com.calvetec.savior.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.view.SimpleAlertDialog;
import com.easy.battery.saver.R;
import com.telnotra.plugin.tree.recsystem.ImageRetrieveListener;
import com.telnotra.plugin.tree.recsystem.RanksListener;
import com.telnotra.plugin.tree.recsystem.RecsysPlugin;
import com.telnotra.plugin.tree.recsystem.VoteListener;
import com.telnotra.plugin.tree.recsystem.model.RankItem;
import com.telnotra.plugin.tree.recsystem.model.Ranks;
import com.telnotra.plugin.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class RanksActivity extends BaseActivity implements RanksListener,ImageRetrieveListener,VoteListener{
	private RecsysPlugin mRecsysPlugin;

	private TextView mTitleView;
	private ListView mRankListView;
	private TextView mRankTips;
	private View mExceptionView;
	private ProgressBar mLoadingProgressBar;
	private TextView mExceptionTxt;
	private ImageView mErrImageView;
	
	/**
	 * Created on the activity's main thread; it runs the frames of the vote animation.
	 */
	private Handler mHandler = new Handler();
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// With no plugin the activity finishes before setContentView and before any listener or
		// receiver is registered; onDestroy tests this same field to skip the unregistering.
		mRecsysPlugin = RecsysCenter.getInstance().getPlugin();
		if(mRecsysPlugin == null){
			finish();
			return ;
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.layout_ranks);
		
		mTitleView = (TextView) findViewById(R.id.customTitle);
		mRankListView = (ListView) findViewById(R.id.rank_list);
		mRankTips = (TextView) findViewById(R.id.rank_tips);
		mExceptionView = findViewById(R.id.exception_view);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mExceptionTxt = (TextView) findViewById(R.id.exception_txt);
		mErrImageView = (ImageView) findViewById(R.id.err_view);
		
		//监听器
		mRecsysPlugin.addRanksListener(this);
		mRecsysPlugin.addImageRetrieveListener(this);
		mRecsysPlugin.addVoteListener(this);
		
		//注册包监听器
		registerPackageReceiver();
		
		//异步获取排行榜本身数据
		if(NetworkHelper.isNetworkAvailable(this)){
			mRecsysPlugin.retrieveRanksAsync();
			showExceptionView(true);
		}else{
			showExceptionView(false);
		}
	}
	
	/**
	 * A null ranks leaves the loading or error view unchanged. A non-empty list hides that view,
	 * installs an adapter tied to the rank id and clears the plugin's new mark. An empty or null
	 * item list shows the error state and installs an empty adapter with rank id -1.
	 */
	@Override
	public void onRetrieveRanks(Ranks ranks) {
		//先显示标题
		if(ranks != null){
			if(!TextUtils.isEmpty(ranks.getName()))
				mTitleView.setText(ranks.getName());
			
			List<RankItem> items = ranks.getRanks();
			if(items != null && items.size()>0){
				mRankTips.setVisibility(View.VISIBLE);
				hideExceptionView();
				mRankListView.setAdapter(new RankAdapter(items, ranks.getId()));
				
				//如果有显示新标记，现在使用完了之后就该清除了
				mRecsysPlugin.setRankShowNewMark(false);
			}else{
				mRankTips.setVisibility(View.GONE);
				showExceptionView(false);
				mRankListView.setAdapter(new RankAdapter(null, -1));
			}
		}
	}

	/**
	 * The exception view is made visible in both states; true pairs the progress bar with the
	 * loading text, false pairs the error image with the error text.
	 */
	private void showExceptionView(boolean isLoading){
		mExceptionView.setVisibility(View.VISIBLE);
		if(isLoading){
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			mErrImageView.setVisibility(View.GONE);
			mExceptionTxt.setTextColor(Color.parseColor("#729b04"));
			mExceptionTxt.setText(R.string.rank_loading_tips);
		}else{
			mLoadingProgressBar.setVisibility(View.GONE);
			mErrImageView.setVisibility(View.VISIBLE);
			mExceptionTxt.setTextColor(Color.parseColor("#727272"));
			mExceptionTxt.setText(R.string.rank_err_tips);
		}
	}
	
	private void hideExceptionView(){
		mExceptionView.setVisibility(View.GONE);
	}
	
	/**
	 * The receiver is unregistered only when the plugin was non-null, matching onCreate, because
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
	 */
	@Override
	protected void onDestroy(){
		//注销监听器（插件为空时onCreate未注册任何监听器）
		if(mRecsysPlugin != null){
			unregisterPackageReceiver();
			
			mRecsysPlugin.removeVoteListener(this);
			mRecsysPlugin.removeImageRetrieveListener(this);
			mRecsysPlugin.removeRanksListener(this);
		}
		
		super.onDestroy();
	}
	
	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing. Package
	 * and vote events change the items in place, and notifyDataSetChanged then redraws them.
	 */
	class RankAdapter extends BaseAdapter{
		private List<RankItem> mRankItems;
		private int mRankId;

		public RankAdapter(List<RankItem> rankItems,int rankId) {
			mRankItems = rankItems;
			mRankId = rankId;
			if(mRankItems == null)
				mRankItems = new ArrayList<RankItem>();
		}

		@Override
		public int getCount() {
			return mRankItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mRankItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A holder is built once for each inflated row and kept as the view's tag; index is
		 * rewritten on every bind because the shared click listeners use it to find the item the
		 * recycled row now shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.layout_rank_item,parent,false);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			RankItem item = mRankItems.get(position);
			holder.index = position;
			holder.populate(item);
			return convertView;
		}
		
		/**
		 * Empty names are ignored; only the first item with a matching package is updated, and the
		 * list is redrawn only when such an item was found.
		 */
		public void packageStateChanged(String packageName,boolean packageRemoved){
			if(!TextUtils.isEmpty(packageName)){
				boolean needRefresh = false;
				for(RankItem item : mRankItems){
					if(packageName.equals(item.getPackageName())){
						item.setInstalled(!packageRemoved);
						needRefresh = true;
						break;
					}
				}
				if(needRefresh){
					notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Only the first matching item is handled, and its voting flag is cleared whatever the
		 * result. On success it is marked voted and flagged for the animation that populate plays
		 * on the next draw; on failure only a toast is shown, with no redraw.
		 */
		public void voteResultComming(String packageName,boolean successful){
			RankItem target = null;
			for(RankItem item : mRankItems){
				if(packageName.equals(item.getPackageName())){
					target = item;
					break;
				}
			}
			if(target != null){
				target.setIsVotting(false);
				if(successful){
					target.markVoted();
					target.setNeedScheduleVoteAnimate(true);
					notifyDataSetChanged();
				}else{
					Toast.makeText(RanksActivity.this, R.string.vote_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * Reads the row's holder from the clicked view's tag; the range check drops clicks whose
		 * index no longer fits the current list.
		 */
		private View.OnClickListener mDownloadClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if(tag != null && tag instanceof ViewHolder){
					ViewHolder holder = (ViewHolder) tag;
					if(holder.index >=0 && holder.index < mRankItems.size()){
						RankItem item = mRankItems.get(holder.index);
						handleDownloadClick(item);
					}
				}
			}
			
		};
		
		/**
		 * Same lookup as the download listener: the holder in the tag gives the row index, and it
		 * is checked against the list size before the item is fetched.
		 */
		private View.OnClickListener mVoteClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if(tag != null && tag instanceof ViewHolder){
					ViewHolder holder = (ViewHolder) tag;
					if(holder.index >=0 && holder.index < mRankItems.size()){
						RankItem item = mRankItems.get(holder.index);
						handleVoteClick(item);
					}
				}
			}
			
		};
		
		private void handleDownloadClick(RankItem item){
			RecsysCenter.getInstance().onDownloadBtnClick(RanksActivity.this, item);
			RecsysCenter.trackEventForRank(RanksActivity.this,RecsysCenter.ACTION_RANK_DOWNLOAD_CLICK,item.getPackageName(),1);
		}
		
		/**
		 * Taps are ignored while a vote is in flight. An app that is not installed gets a dialog
		 * offering the same download as the download button. Otherwise the voting flag is set
		 * before the request, so repeated taps do nothing until voteResultComming clears it.
		 */
		private void handleVoteClick(final RankItem item){
			if(!item.isVotting()){
				//判断应用是否安装，如果没安装需要先下载安装
				if(!item.isInstalled(RanksActivity.this)){
					SimpleAlertDialog.Builder builder = new SimpleAlertDialog.Builder(RanksActivity.this);
					builder.setTitle(R.string.tips)
					.setMessage(R.string.rank_vote_tip);
					builder.setNegativeButton(R.string.cancel, null);
					builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleDownloadClick(item);
						}
						
					});
					builder.show();
				}else{
					item.setIsVotting(true);
					RecsysCenter.getInstance().votePackage(RanksActivity.this,item.getPackageName(), mRankId);
				}
			}
		}
		
		class ViewHolder{
			TextView name;
			TextView downloads;
			ImageView icon;
			Button downloadBtn;
			TextView vote;
			ImageView hotMark;
			RatingBar ratingBar;
			int index;
			
			/**
			 * The holder sets itself as the tag of both the download button and the vote text,
			 * which is how the shared listeners find the row.
			 */
			public ViewHolder(View root){
				icon = (ImageView) root.findViewById(R.id.icon);
				name = (TextView) root.findViewById(R.id.name_txt);
				downloads = (TextView) root.findViewById(R.id.download_txt);
				downloadBtn = (Button) root.findViewById(R.id.download_btn);
				vote = (TextView) root.findViewById(R.id.vote_txt);
				hotMark = (ImageView) root.findViewById(R.id.hot_mark);
				ratingBar = (RatingBar) root.findViewById(R.id.app_rate);
				
				downloadBtn.setTag(this);
				downloadBtn.setOnClickListener(mDownloadClickListener);
				vote.setTag(this);
				vote.setOnClickListener(mVoteClickListener);
			}
			
			/**
			 * When the item has no icon yet, the default icon is shown and a download is
			 * scheduled; onImageRetrieved later refreshes the whole list, so this row is bound
			 * again.
			 */
			public void populate(RankItem item){
				//图标
				Drawable iconDrawable = item.getIconDrawable(RanksActivity.this);
				if(iconDrawable == null){
					iconDrawable = getResources().getDrawable(R.drawable.rank_default_icon);
					mRecsysPlugin.scheduleDownloadImage(item.getIconUrl());
				}
				icon.setImageDrawable(iconDrawable);
				
				//名称
				String nameStr = item.getAppName();
				name.setText(nameStr != null ? nameStr : "");
				
				//下载次数
				downloads.setText(String.format(getString(R.string.rank_download_num), item.getDownloads()));
				
				//是否显示下载还是已安装
				boolean installed = item.isInstalled(RanksActivity.this);
				if(installed){
					downloadBtn.setEnabled(false);
					downloadBtn.setText(R.string.installed);
				}else{
					downloadBtn.setEnabled(true);
					downloadBtn.setText(R.string.download);
				}
				
				//投票数
				vote.setText(item.getVotes()+"");
				
				//是否投过票
				boolean voted = item.isVoted(RanksActivity.this);
				if(voted)
					vote.setEnabled(false);
				else
					vote.setEnabled(true);
				
				//是否需要显示投票成功后动画效果
				if(item.needScheduleVoteAnimate()){
					// The flag is cleared before the animation starts, so later rebinds of this
					// row show the static icon instead of replaying it.
					item.setNeedScheduleVoteAnimate(false);
					AnimationHandler handler = new AnimationHandler(vote);
					handler.start();
				}else{
					vote.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_praise, 0);
				}
				
				//是否显示热门
				if(item.isFeatured())
					hotMark.setVisibility(View.VISIBLE);
				else
					hotMark.setVisibility(View.GONE);
				
				//等级
				ratingBar.setRating((float) item.getGrade());
			}
		}

		//启示动画效果，交替变化
		class AnimationHandler{
			private TextView mHost;
			
			private int mCurrentIndex;

			private static final int PER_FRAME_DURATION = 500;
			
			private static final int ANIMATE_REPEAT_TIMES = 2;
			
			public AnimationHandler(TextView host){
				if(host != null)
					mHost = host;
			}
			
			/**
			 * mCurrentIndex starts at 0. The frames are pressed (index 0 to 1), normal after 500
			 * ms (1 to 2), then pressed again (2 to 3). Since 3 is greater than
			 * ANIMATE_REPEAT_TIMES, the runnable then restores ic_praise and stops, which is three
			 * frames over about one second. It also stops early once the view has no parent.
			 */
			private Runnable mAnimateRunnable = new Runnable(){

				@Override
				public void run() {
					mHost.setCompoundDrawablesWithIntrinsicBounds(0, 0, mCurrentIndex % 2 == 0 ? R.drawable.ic_praise_pressed : R.drawable.ic_praise_normal ,0);
					mCurrentIndex++;
					if(mHost.getParent() != null){
						if(mCurrentIndex > ANIMATE_REPEAT_TIMES) {
							mHandler.removeCallbacks(mAnimateRunnable);
							mHost.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_praise ,0);
						}else{
							mHandler.postDelayed(mAnimateRunnable, PER_FRAME_DURATION);
						}
					}else{
						mHandler.removeCallbacks(mAnimateRunnable);
					}
				}
				
			};
			
			public void start(){
				mHandler.post(mAnimateRunnable);
			}
		}
		
	}

	@Override
	public void onImageRetrieved(String url) {
		notifyListDataSetChanged();
	}
	
	private BroadcastReceiver packageReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
				handleAction(intent,false);
			}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
				handleAction(intent,true);
			}
		}
		
		private void handleAction(Intent intent,boolean removed){
			try {
				// The data URI has the form package:name, so the scheme-specific part is the bare
				// package name; errors such as missing data are caught and printed.
				String packageName = intent.getData().getSchemeSpecificPart();
				ListAdapter adapter = mRankListView.getAdapter();
				if(adapter != null && adapter instanceof RankAdapter){
					((RankAdapter)adapter).packageStateChanged(packageName, removed);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private void registerPackageReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}
	
	private void unregisterPackageReceiver(){
		unregisterReceiver(packageReceiver);
	}
	
	/**
	 * Called when an icon has been downloaded; rows are bound again so they can pick up the new
	 * image.
	 */
	private void notifyListDataSetChanged(){
		ListAdapter adapter = mRankListView.getAdapter();
		if(adapter != null && adapter instanceof RankAdapter){
			((RankAdapter)adapter).notifyDataSetChanged();
		}
	}

	/**
	 * Empty package names are ignored; before the ranks arrive the list has no RankAdapter, so the
	 * result is dropped.
	 */
	@Override
	public void voteFinished(String packageName, int rankId, boolean successful) {
		if(!TextUtils.isEmpty(packageName)){
			ListAdapter adapter = mRankListView.getAdapter();
			if(adapter != null && adapter instanceof RankAdapter){
				((RankAdapter)adapter).voteResultComming(packageName, successful);
			}
		}
	}

}
