/*
 * Shows a share button. Tapping it sends the app name and AppContants.BaseUrl, joined by a space,
 * as plain text through the system chooser.
 */
package cn.edu.rentedex.xgw.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.rentedex.util.AppContants;
import cn.edu.rentedex.xgw.R;

/**
 * 软件分享
 */
public class SoftSharedFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_softshared, container, false);
		// The fragment itself handles the click, in onClick below.
		view.findViewById(R.id.button_share).setOnClickListener(this);
		return view;
	}

	// 把应用名和网址以纯文本分享出去
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " "
				+ AppContants.BaseUrl);
		// The chooser asks the user to pick the receiving app each time, with the ACTION_SEND
		// intent wrapped inside it.
		startActivity(Intent.createChooser(intent, "分享"));
	}
}
