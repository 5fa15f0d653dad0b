/*
 * Shows a translucent overlay of four tabs above a scrolling monospaced text area that lists
 * statistics read from a ConferenceClient. Tapping a tab fills the text at once and records the
 * tab in statMode, while tapping the text hides the overlay. While refreshing is true, run sends
 * statMode and this view to a static Handler, which fetches the matching text and sets it, and run
 * then reposts itself every second. start shows the panel, schedules the first run and selects the
 * participants tab; stop hides the panel and cancels the pending run.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrimex.conf.ConferenceClient;
import com.zenrimex.conf.model.Participant;

public final class StatisticsOverlayView extends FrameLayout implements View.OnClickListener, Runnable {

	private static final int normalColor = Color.argb(128, 153, 153, 153);
	private static final int selectedColor = Color.argb(128, 204, 204, 204);

	private ConferenceClient statSource;
	
	private LinearLayout panel;
	private TextView actorTab;
	private TextView networkTab;
	private TextView mptTab;
	private TextView configTab;
	private TextView statsText;

	/**
	 * Tab on show: 1 participants, 2 NET, 3 NAT, 4 CONF. run sends this value as the message code.
	 */
	private int statMode = 1;
	/**
	 * Read by run to decide whether to schedule the next tick; start and stop set it.
	 */
	public boolean refreshing;
	/**
	 * Static, so one handler serves every instance, and each message carries its view in obj. It
	 * binds to the looper of the thread that first initialises the class, so the stat getters and
	 * setText run there.
	 */
	private static Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	StatisticsOverlayView p = (StatisticsOverlayView)msg.obj;
        	
            String s = null;
            switch (msg.what) {
            	case 1:
            		s = p.getActorStat();
            		break;
            	case 2:
            		s = p.getNetworkStat();
            		break;
            	case 3:
            		s = p.getMPTStat();
            		break;
            	case 4:
            		s = p.getConfigStat();
            		break;
            	// Unknown codes leave the text unchanged.
            	default:
            		return;
            }

            p.setStatisticsText(s);
        }
    };

	private StatisticsOverlayView(Context context) {
		super(context);
	}

	public StatisticsOverlayView(Context context, ConferenceClient statSource) {
		this(context);
		
		this.statSource = statSource;
		
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0x80ffffff);

		Resources resources = getResources();
		float density = resources.getDisplayMetrics().density;

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM);
		// Fills the parent but leaves a 23 dp strip at the top; at density 2.0 this is (int)(46 +
		// 0.5) = 46 px.
		flp.topMargin = (int)(23 * density + 0.5f);

		actorTab = new TextView(context);
		actorTab.setBackgroundColor(normalColor);
		actorTab.setGravity(Gravity.CENTER);
		actorTab.setText("Participants");
		actorTab.setTextColor(0xff000000);
		actorTab.setTextSize(16);

		networkTab = new TextView(context);
		networkTab.setBackgroundColor(normalColor);
		networkTab.setGravity(Gravity.CENTER);
		networkTab.setText("NET");
		networkTab.setTextColor(0xff000000);
		networkTab.setTextSize(16);

		mptTab = new TextView(context);
		mptTab.setBackgroundColor(normalColor);
		mptTab.setGravity(Gravity.CENTER);
		mptTab.setText("NAT");
		mptTab.setTextColor(0xff000000);
		mptTab.setTextSize(16);

		configTab = new TextView(context);
		configTab.setBackgroundColor(normalColor);
		configTab.setGravity(Gravity.CENTER);
		configTab.setText("CONF");
		configTab.setTextColor(0xff000000);
		configTab.setTextSize(16);

		LinearLayout tabPanel = new LinearLayout(context);
		tabPanel.setOrientation(LinearLayout.HORIZONTAL);
		tabPanel.setBackgroundColor(normalColor);

		// Zero width with weight 1 splits the row equally among the four tabs at 30 dp high. All
		// four addView calls share the same params object.
		LinearLayout.LayoutParams llp0 = new LinearLayout.LayoutParams(0, (int)(30 * density + 0.5));
		llp0.weight = 1;
		tabPanel.addView(actorTab, llp0);
		tabPanel.addView(networkTab, llp0);
		tabPanel.addView(mptTab, llp0);
		tabPanel.addView(configTab, llp0);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
		panel.addView(tabPanel, llp);

		statsText = new TextView(context);
		statsText.setTextColor(0xff000000);
		statsText.setTextSize(14);
		statsText.setTypeface(Typeface.MONOSPACE);

		ScrollView scroll = new ScrollView(context);
		int margin = (int)(5 * density + 0.5);
		scroll.setPadding(margin, margin, margin, margin);
		scroll.addView(statsText);


		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(-1, -1);
		panel.addView(scroll, lp);
		addView(panel, flp);



		{
			// Stretches statsText to the full scroll height, so a tap anywhere in the text area
			// reaches it, and its click hides the overlay.
			scroll.setFillViewport(true);
			statsText.setOnClickListener(this);
			actorTab.setOnClickListener(this);
			networkTab.setOnClickListener(this);
			mptTab.setOnClickListener(this);
			configTab.setOnClickListener(this);

		}

		{
			tabPanel.setSoundEffectsEnabled(false);
			scroll.setSoundEffectsEnabled(false);
			panel.setSoundEffectsEnabled(false);
			statsText.setSoundEffectsEnabled(false);
			actorTab.setSoundEffectsEnabled(false);
			networkTab.setSoundEffectsEnabled(false);
			mptTab.setSoundEffectsEnabled(false);
			configTab.setSoundEffectsEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than the four tabs is statsText, the only other view given this listener,
		// so it stops the overlay.
		if (v.equals(actorTab)) {
			selectActorTab();
		} else if (v.equals(networkTab)) {
			// Fills the text now rather than waiting up to a second for the next tick.
			statsText.setText(getNetworkStat());
			
			actorTab.setBackgroundColor(normalColor);
			networkTab.setBackgroundColor(selectedColor);
			mptTab.setBackgroundColor(normalColor);
			configTab.setBackgroundColor(normalColor);
			
			statMode = 2;
		} else if (v.equals(mptTab)) {
			statsText.setText(getMPTStat());
			
			actorTab.setBackgroundColor(normalColor);
			networkTab.setBackgroundColor(normalColor);
			mptTab.setBackgroundColor(selectedColor);
			configTab.setBackgroundColor(normalColor);
			
			statMode = 3;
		} else if (v.equals(configTab)) {
			statsText.setText(getConfigStat());
			
			actorTab.setBackgroundColor(normalColor);
			networkTab.setBackgroundColor(normalColor);
			mptTab.setBackgroundColor(normalColor);
			configTab.setBackgroundColor(selectedColor);
			
			statMode = 4;
		} else {
			stop();
		}
	}

	@Override
	public void run() {
		Message msg = new Message();
		// The mode is read when the tick fires, so a tab switched since the last tick is picked up
		// here.
		msg.what = statMode;
		msg.obj = this;
		refreshHandler.sendMessage(msg);
		// Reschedules only while refreshing, which keeps the one-second chain going until stop.
		if (refreshing) refreshHandler.postDelayed(this, 1000);
	}

	public void start() {
		if (panel.getVisibility() != View.VISIBLE) {
			panel.setVisibility(View.VISIBLE);
		}
		
		if (refreshHandler != null) {
			// The first tick is due a second from now, after refreshing is set below, so that tick
			// reschedules itself.
			refreshHandler.postDelayed(this, 1000);
		}
		
		selectActorTab();
		
		refreshing = true;
	}

	public void stop() {
		if (panel.getVisibility() != View.GONE) {
			panel.setVisibility(View.GONE);
		}

		if (refreshHandler != null) {
			// Drops the pending run, but a message already queued can still update the text once.
			refreshHandler.removeCallbacks(this);
		}

		refreshing = false;
	}
	
	private void selectActorTab(){
		statsText.setText(getActorStat());
		
		actorTab.setBackgroundColor(selectedColor);
		networkTab.setBackgroundColor(normalColor);
		mptTab.setBackgroundColor(normalColor);
		configTab.setBackgroundColor(normalColor);
		
		statMode = 1;
	}
	
	/**
	 * One block per participant: the display name on its own line, then the client's code-3
	 * statistics for that userId. Returns null without a source, and an empty string for an empty
	 * user list.
	 */
	private String getActorStat() {
		String f;
		if (statSource != null) {
			f = "";
			for (Participant participant : statSource.getUsers()) {
				f = f + participant.displayName + "\n" + statSource.getStatistics(3, participant.userId) + "\n";
			}
		} else {
			f = null;
		}
		return f;
	}
	
	private String getNetworkStat() {
		// Codes passed to getStatistics: NET uses 1, NAT uses 2 and CONF uses 0.
		final String s = ((statSource != null)? statSource.getStatistics(1, null) : null);
		return s;
	}
	
	private String getMPTStat() {
		final String s = ((statSource != null)? statSource.getStatistics(2, null) : null);
		return s;
	}
	
	private String getConfigStat() {
		final String s = ((statSource != null)? statSource.getStatistics(0, null) : null);
		return s;
	}
	
	private void setStatisticsText(String s){
		statsText.setText(s);
	}

}
