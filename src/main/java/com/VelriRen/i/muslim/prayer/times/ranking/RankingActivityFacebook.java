package com.VelriRen.i.muslim.prayer.times.ranking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Asks to like the publisher's Facebook page and to share the app with friends. Each done step
 * sets its flag, "page_liked" or "shared_freinds"; RankingSystem opens this screen again until
 * both are set.
 */
@EActivity(R.layout.activity_ranking_facebook)
public class RankingActivityFacebook extends Activity {

	@ViewById
	Button btnLikePage, btnShareFriends, btnLater;

	PrayerNowParameters p;
	String prayerNowPage = "https://www.facebook.com/ExamplePage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		p = new PrayerNowParameters(RankingActivityFacebook.this);
	}

	@Click
	void btnLikePage() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prayerNowPage)));
		p.setBoolean(true, "page_liked");
	}

	@Click
	void btnShareFriends() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(share, getString(R.string.rank_share_friends)));
		p.setBoolean(true, "shared_freinds");
	}

	@Click
	void btnLater() {
		finish();
	}
}
