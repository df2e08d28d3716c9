/*
 * Sorts the given partner list in place by combined first- and second-level count, largest first,
 * and copies the avatar URLs in that order. It then binds each row to the sorted entry: 1-based
 * rank, name, combined count, a progress bar, and an avatar passed to the image loader. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.elvarex.partner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvarex.partner.R;
import com.elvarex.partner.bean.PartnerBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnerDetailAdapter extends BaseAdapter {

	public Context mContext;
	public ArrayList<PartnerBean.Partener> mList;
	private String[] images;
	private ImageLoader loader;
	private DisplayImageOptions options;
	

	public PartnerDetailAdapter(Context context, List<PartnerBean.Partener> list, ImageLoader loader, DisplayImageOptions options) {
		this.mContext = context;
		// The list must be an ArrayList or this cast throws, and the sort below then reorders the
		// caller's own list.
		this.mList = (ArrayList<PartnerBean.Partener>) list;
		// Sort by total partner count, highest first
		Collections.sort(mList,new Comparator<PartnerBean.Partener>(){

			@Override
			public int compare(PartnerBean.Partener lhs, PartnerBean.Partener rhs) {
				// Counts are parsed as ints, so null or non-numeric text throws. Example: 3+4=7
				// against 2+2=4 returns -1, so the first entry sorts ahead.
				String f1 = lhs.firstly_partner_num.toString();
				String f2 = lhs.secondary_partner_num.toString();
				int pp1 = Integer.parseInt(f1)+Integer.parseInt(f2);
				String s1 = rhs.firstly_partner_num.toString();
				
				String s2 = rhs.secondary_partner_num.toString();
				int pp2 = Integer.parseInt(s1)+Integer.parseInt(s2);
				return pp1>pp2?-1:(pp1<pp2?1:0);
			}
		});
		this.loader = loader;
		this.options = options;		
		// Filled after sorting, so images[i] belongs to mList.get(i).
		images = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			images[i] = mList.get(i).user_avatar;
		}
	}


	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_partner_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_parter_name);
			holder.partnerNumTv = (TextView) convertView.findViewById(R.id.tv_other_partner_num);
			holder.pb = (ProgressBar)convertView.findViewById(R.id.progressBar1);
			holder.img = (ImageView)convertView.findViewById(R.id.parter_head_image);
			holder.parterRanking = (TextView)convertView.findViewById(R.id.tv_parter_ranking);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PartnerBean.Partener partner =mList.get(position);
		// The placeholder is written into the shared bean, so it stays on later binds; a null
		// nickname throws here.
		if(partner.nick_name.equals("")){
			partner.nick_name = "佚名";
		}
		// The 0-based row becomes the 1-based rank, e.g. row 0 shows 1; the avatar lookup below
		// subtracts 1 again.
		position = position+1;
		holder.parterRanking.setText(position+"");
		holder.nameTv.setText(partner.nick_name);
		int fNum = Integer.parseInt(partner.firstly_partner_num);
		int sNum = Integer.parseInt(partner.secondary_partner_num);
		int tNum = fNum+sNum;
		// Both branches reset drawable and progress because a recycled row would keep the old
		// ones. Example: 45+70=115 picks progressbar_my_2 at 100; 30+20=50 keeps progressbar_my at
		// 50.
		if(tNum>=100){
			holder.pb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_my_2));
			holder.pb.setProgress(100);
		}else {
			holder.pb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_my));
			holder.pb.setProgress(tNum);
		}
		
		holder.partnerNumTv.setText(tNum+"");
		loader.displayImage(images[position-1], holder.img, options);
		return convertView;
	}
	
	class ViewHolder{
		TextView nameTv;
		ProgressBar pb;
		TextView partnerNumTv;
		ImageView img;
		TextView parterRanking;
	}

}
