/*
 * Serves ViewPager pages that each hold a WebView and a next button that fades in and out.
 * instantiateItem inflates a page, points the button at the following pager item, and hooks the
 * WebView's scroll callback. Near the end of the content the callback fades the button in, and it
 * fades the button out again when the offset falls back below the content height. Positions 0 to 2
 * load bundled HTML pages from assets, while the page count comes from the topic list size. Link
 * loads go through MyWebViewClient, which fills in a stored lead id, and destroyItem detaches and
 * destroys each page's WebView.
 */
package adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import lv.nortenor.forexhero.R;

import misc.ObservableWebView;

import objects.SchoolTopicdb;

public class TopicPageViewPagerAdapter extends PagerAdapter
{
	private LayoutInflater inflater;
	private Context context;
	private List<SchoolTopicdb> schoolTopicList;
	private int activeTopicIndex;
	private ObservableWebView webView;
	/**
	 * Set to the position of the most recently instantiated page. ViewPager also builds
	 * neighbouring pages ahead of time, so this need not be the page on screen.
	 */
	private int activeTopicPageIndex;

	public TopicPageViewPagerAdapter (Context context, List<SchoolTopicdb> schoolTopicList, int activeTopicIndex)
	{
		super ();
		this.context = context;
		this.schoolTopicList = schoolTopicList;
		this.activeTopicIndex = activeTopicIndex;
		this.activeTopicPageIndex = 0;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount()
	{
		return schoolTopicList.size();
	}

	@Override public Object instantiateItem(final ViewGroup container, final int position)
	{

		activeTopicPageIndex = position;

		// The container only supplies layout params here; the view is added to it near the end of
		// this method.
		View view = inflater.inflate(R.layout.school_topic_page_view, container, false);
		final RelativeLayout nextButton = view.findViewById(R.id.schoolTopicPageNextButton);
		// The listener uses this page's own final position, not activeTopicPageIndex.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.d("fhero", "activeTopicPageIndex: " + activeTopicPageIndex + " postioin: " + position);
				// Advances to the next page unless this button's page is at position 3.
				if(position != 3) {
					((ViewPager) container).setCurrentItem(((ViewPager) container).getCurrentItem() + 1);
				}
			}
		});

		// The button starts by fading out. The scroll checks compare alpha to exactly 0 or 1, so
		// they only toggle the button after a 300 ms fade has finished.
		hideButton(nextButton);

		final ObservableWebView webView = view.findViewById(R.id.webView);
		webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int x, int y) {

				int contentHeight = (int) Math.floor(webView.getContentHeight() * webView.getScaleY());
				// For example, with a content height of 2000, a scroll offset of 1900 gives 2000
				// >= 2000, which shows the button.
				if ((y + 100) >= webView.getContentHeight() && nextButton.getAlpha()==0.0f) {
					showButton(nextButton);
				}
				else if(y < webView.getContentHeight() && nextButton.getAlpha()==1.0f){
					hideButton(nextButton);
				}
			}
		});

		setUpWebViewSettings(webView);
		// Positions above 2 load no URL and leave the WebView empty.
		if(position == 0){
			webView.loadUrl("file:///android_asset/school/Page1/index.html");
		}
		else if(position == 1){
			webView.loadUrl("file:///android_asset/school/Page2/index.html");
		}
		else if(position == 2){
			webView.loadUrl("file:///android_asset/school/Page3/index.html");
		}

		try
		{
			Log.d("fhero", "((ViewPager) container).addView(view)");
			// If adding the view fails, the stack trace is printed and the view is still returned.
			container.addView(view);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.d("fhero", "instantiateItem END");
		return view;
	}

	/**
	 * The page is detached from the pager first, and its WebView is then destroyed to free its
	 * resources.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
		((WebView) ((View) object).findViewById(R.id.webView)).destroy();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Pages are matched by identity, because instantiateItem returns the page view itself as
		// the key.
		return view.equals(object);
	}

	/**
	 * JavaScript and DOM storage are on for the asset pages, and LOAD_NO_CACHE makes every load
	 * bypass the cache.
	 */
	private void setUpWebViewSettings (WebView webView)
	{
		//WEB VIEW SETTINGS
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new MyWebViewClient());
	}


	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The @lead_id@ placeholder is replaced by the "branchleadid" value stored in the
			// "forexsupahero" preferences, with an empty string as the default when that key is
			// absent.
			if(url.contains("@lead_id@")){
				url = url.replace("@lead_id@", context.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE).getString("branchleadid", ""));
			}
			// The link loads in the same WebView, and returning true tells the system not to open
			// it anywhere else.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

	}

	/**
	 * Fades alpha from 0 to 1 over 300 ms, always starting at 0 whatever the view's current alpha
	 * is.
	 */
	private void showButton(View v){
		List<Animator> animList = new ArrayList<Animator>();

		animList.add(ObjectAnimator.ofFloat(v, "alpha", 0f, 1f));

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animList);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.setDuration(300).start();
	}

	/**
	 * Fades alpha from 1 to 0 over 300 ms, always starting at 1.
	 */
	private void hideButton(View v){
		List<Animator> animList = new ArrayList<Animator>();

		animList.add(ObjectAnimator.ofFloat(v, "alpha", 1f, 0f));

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animList);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.setDuration(300).start();
	}
}
