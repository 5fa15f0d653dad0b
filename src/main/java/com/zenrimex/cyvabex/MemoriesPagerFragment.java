/*
 * Shows the items of one stored memory group, found by its uri, as swipeable full-screen pages
 * with play, share, delete, stop and call actions. onCreateView reads the uri and start index from
 * the arguments that createArguments builds, queries Realm, and wires up the toolbar and the
 * ViewPager. The Realm it opens stays open until onDestroyView. The adapter tags each page with
 * its item's file key, and the menu, auto-play and stop logic find pages again through that tag.
 * currentPosition, kept current by onPageSelected, is the index every menu action reads, and
 * uiVisible records whether the system bars are hidden.
 */
package com.zenrimex.cyvabex;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.common.BaseFragment;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RecollectionGroup;
import com.zenrimex.cyvabex.data2.RecollectionItem;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleStorage;
import com.zenrimex.cyvabex.doodle.DoodleSync;
import com.zenrimex.cyvabex.share.ShareUtils;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareContent;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareMedia;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.share2.ShareTitle;
import com.zenrimex.cyvabex.ui.media.VideoPlaybackActivity;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LanguageUtils;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.view.CircleButton;

import io.realm.RealmResults;

import java.io.File;
import java.text.DateFormat;

/**
 * Listens to its own pager's page changes, and only onPageSelected does any work: it keeps
 * currentPosition, the toolbar title and the menu in step with the page on screen.
 */
public final class MemoriesPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * createArguments and onCreateView both use these bundle keys, so the uri and index only
     * arrive if the two keep the same strings.
     */
    private static String ARG_URI = "uri";
    private static String ARG_INDEX = "index";

    // true while the system UI is hidden
    boolean uiVisible = true;

    private Toolbar toolbar;
    private DateFormat dateFormat;
    ViewPager pager;
    MemoriesPagerAdapter pagerAdapter;

    /**
     * Index into items of the page on screen. onCreateView resets it to 0 when the passed index is
     * out of range, and onPageSelected updates it after that.
     */
    int currentPosition;
    /**
     * The same colour is used for the toolbar and, on Lollipop and later, for the status and
     * navigation bars.
     */
    private int toolbarColor;

    /**
     * Opened in onCreateView and closed in onDestroyView. memories and items are live Realm
     * objects that can only be read while it is open.
     */
    private io.realm.Realm realm;
    RealmResults<RecollectionGroup> memories;
    /**
     * Items of the first matching group. It stays null when no group has the uri, and then the
     * adapter reports zero pages.
     */
    io.realm.RealmList<RecollectionItem> items;
    private String uri;

    /**
     * Set on every page's doodle container. Because uiVisible is true while the bars are hidden, a
     * tap shows hidden bars and hides shown ones.
     */
    private View.OnClickListener containerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (uiVisible) {
                showSystemUi();
            } else {
                hideSystemUi();
            }
        }
    };

    /**
     * Use this with createArguments. onCreateView reads the uri and index from these arguments
     * without a null check, so a fragment created without arguments throws there.
     */
    public static MemoriesPagerFragment newInstance(Bundle arg) {
        MemoriesPagerFragment fragment = new MemoriesPagerFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    public static Bundle createArguments(String uri, int index) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URI, uri);
        bundle.putInt(ARG_INDEX, index);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        toolbarColor = getResources().getColor(R.color.recollection_toolbar_background);

        Bundle args = getArguments();

        uri = args.getString(ARG_URI);
        currentPosition = args.getInt(ARG_INDEX);

        // Only groups whose uri field equals the argument match, and only the first match is ever
        // shown.
        realm = RealmManager.getDefaultRealm();
        memories = realm.where(RecollectionGroup.class)
                        .equalTo("uri", uri).findAll();
        // When the matching groups change, the screen closes if none remains. Otherwise every page
        // is rebuilt, because getItemPosition reports each page as gone.
        memories.addChangeListener(new io.realm.RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                if (memories.isEmpty()) {
                    getActivity().finish();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });

        // Example: an index of 5 with three items, or an index of -1, becomes 0, which keeps later
        // items.get(currentPosition) calls in range.
        if (memories.size() > 0) {
            RecollectionGroup group = memories.get(0);
            items = group.getItems();

            if (currentPosition < 0 || currentPosition >= items.size()) {
                currentPosition = 0;
            }
        }

        // The short date-and-time format in the app's chosen locale; it titles the toolbar with
        // the current item's date.
        dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT, LanguageUtils.getLocale(getContext()));

        // Set up Toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The fragment's toolbar becomes the activity's action bar, which hideSystemUi and
        // showSystemUi later hide and show.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (items != null && !items.isEmpty()) {
                RecollectionItem item = items.get(currentPosition);
                actionBar.setTitle(dateFormat.format(item.getDate()));
            }
        }

        pagerAdapter = new MemoriesPagerAdapter(getContext());

        // ViewPager Setup
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // The start page is set after the adapter is attached, so the checked start index is used.
        // With no items the pager has no pages.
        pager.setCurrentItem(currentPosition);
        pager.addOnPageChangeListener(this);

        // This overrides the field's initial true, so the screen starts with bars shown and the
        // first tap on a page hides them.
        showSystemUi();

        setHasOptionsMenu(true);

        // Auto play the current item once the view is laid out
        view.post(new Runnable() {
            @Override
            public void run() {
                // Presses the current page's play button as a user would. The page is found by the
                // file-key tag that instantiateItem sets. Nothing happens if that page, its button
                // or a visible button is missing.
                if (items != null && !items.isEmpty()) {
                    String key = items.get(currentPosition).getFileKey();
                    View page = pager.findViewWithTag(key);
                    CircleButton playButton = null;
                    if (page instanceof ViewGroup) {
                        playButton = (CircleButton) page.findViewById(R.id.button_play);
                    }
                    if (playButton != null && playButton.isShown()) {
                        playButton.performClick();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Hides the status bar, the navigation bar and the action bar while keeping the layout stable.
     * It does nothing once the fragment is detached from its activity.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        if (getActivity() == null) {
            return;
        }
        uiVisible = true;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /**
     * Shows the bars and the action bar but keeps the fullscreen and hide-navigation layout flags,
     * so page content stays laid out behind the bars and does not shift when they toggle.
     */
    @SuppressLint("InlinedApi")
    final void showSystemUi() {
        if (getActivity() == null) {
            return;
        }
        uiVisible = false;
        final Window window = getActivity().getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );

        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.show();
        }

        // Colouring the bars needs the window API from Lollipop on. Older versions keep the
        // theme's bar colours.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(toolbarColor);
            window.setNavigationBarColor(toolbarColor);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listeners are removed before the Realm closes, so none of them runs against closed
        // results after the view is gone.
        memories.removeAllChangeListeners();
        realm.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_recollection_item, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs after each supportInvalidateOptionsMenu call from page changes and doodle playback.
     * Stop shows only while the current doodle is playing, call shows for any doodle, and neither
     * shows for other types.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem stop = menu.findItem(R.id.action_stop);
        MenuItem call = menu.findItem(R.id.action_call);

        // If the inflated menu lacks either item, both are left as they are.
        if (stop == null || call == null) {
            return;
        }
        if (items == null || items.isEmpty()) {
            stop.setVisible(false);
            call.setVisible(false);
            return;
        }
        RecollectionItem item = items.get(currentPosition);
        if ("doodle".equals(item.getType())) {
            DoodleLayout doodleLayout = findDoodleLayout(item.getFileKey());
            if (doodleLayout != null && doodleLayout.playing) {
                stop.setVisible(true);
            } else {
                stop.setVisible(false);
            }
            call.setVisible(true);
        } else {
            stop.setVisible(false);
            call.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // With no items, every id, known or not, is reported as unhandled.
        if (items == null || items.isEmpty()) {
            return false;
        }
        if (id == R.id.action_share) {
            final RecollectionItem memory = items.get(currentPosition);
            // Doodles go through ShareSheet, with the doodle's file path set as the shared image.
            if ("doodle".equals(memory.getType())) {
                ShareSheet.show(getActivity(),
                        getString(R.string.Share),
                        new ShareInfo.Builder(4, "memories",
                                new InviteText.Builder(InviteText.getAddMeTitle(),
                                        InviteText.getSourceInviteUrl("mm"))
                                        .inviteText).setImage(
                                new ShareMedia.Builder().setTitle(DoodleStorage.getFilePath(memory.getFileKey()))
                                        .shareMedia).shareInfo,
                        null);
            } else if ("video".equals(memory.getType())) {
                // Videos pass their file path to ShareUtils.onShare as the link title.
                ShareUtils.onShare(getActivity(),
                        new ShareInfo.Builder(1, "memories",
                                new InviteText.Builder(
                                        InviteText.getAddMeTitle(),
                                        InviteText.getSourceInviteUrl("mm"))
                                        .inviteText)
                                .setLink(new ShareTitle.Builder().setTitle(DoodleStorage.getFilePath(memory.getFileKey())).shareTitle)
                                .shareInfo, getString(R.string.Share_video));
            } else if ("voice".equals(memory.getType())) {
                // Voice recordings build an audio send intent here. The file goes into
                // EXTRA_STREAM through ShareUtils.getShareUri, and the text joins the invite's
                // source, title and url on separate lines.
                Context context = getActivity();
                ShareInfo.Builder infoBuilder = new ShareInfo.Builder(1, "memories",
                        new InviteText.Builder(
                                InviteText.getAddMeTitle(),
                                InviteText.getSourceInviteUrl("mm"))
                                .inviteText);
                ShareContent.Builder contentBuilder = new ShareContent.Builder();
                contentBuilder.shareContent.text = DoodleStorage.getFilePath(memory.getFileKey());
                infoBuilder.shareInfo.extra = contentBuilder.shareContent;
                ShareInfo shareInfo = infoBuilder.shareInfo;
                String title = getString(R.string.Share_recording);
                try {
                    InviteText invite = shareInfo.content;
                    if (shareInfo.extra != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("audio/*");
                        Uri videoUri = ShareUtils.getShareUri(context, new File(shareInfo.extra.text), intent);
                        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        intent.putExtra(Intent.EXTRA_TEXT, invite.source + "\n" + invite.title + "\n" + invite.url);

                        context.startActivity(Intent.createChooser(intent, title));
                    }
                } catch (ActivityNotFoundException e) {
                    // When no app can receive the send intent, a no-app dialog is shown instead of
                    // the exception escaping.
                    ShareUtils.showNoAppDialog(context);
                }
            }
        } else if (id == R.id.action_delete) {
            // The item is taken when the menu item is tapped, and the files are deleted only from
            // the dialog's positive button.
            final RecollectionItem memory = items.get(currentPosition);
            if ("doodle".equals(memory.getType())) {
                UmengAnalytics.onEvent(getContext(), "my_doodle_operation", "delete");
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.Delete_doodle);
                builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String file = DoodleStorage.getFilePath(memory.getFileKey());
                        File imageFile = new File(file);
                        // Picasso's cache entries for the image and its base file are invalidated
                        // before the files are deleted, so rebuilt pages do not show a cached
                        // bitmap. The doodle's JSON data file is removed as well.
                        com.squareup.picasso.Picasso.with(getContext()).invalidate(imageFile);
                        imageFile.delete();

                        File dataFile = DoodleStorage.getJsonFile(imageFile);
                        dataFile.delete();

                        File thumb = DoodleStorage.getBaseFile(imageFile);
                        com.squareup.picasso.Picasso.with(getContext()).invalidate(thumb);
                        thumb.delete();

                        // This removes the item from the first group. Any change that makes to
                        // memories reaches the listener from onCreateView, which rebuilds the
                        // pages or finishes the activity.
                        DoodleStorage.deleteRecollectionItem(memories.get(0), memory);
                    }
                }).setNegativeButton(R.string.Cancel, null);
                builder.create().show();
            } else if ("video".equals(memory.getType()) || "voice".equals(memory.getType())) {
                // Video and voice deletions log the same analytics event; only the dialog message
                // differs.
                UmengAnalytics.onEvent(getContext(), "my_video_delete", (String) null);
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage("voice".equals(memory.getType()) ? R.string.Delete_voice : R.string.Delete_video);
                builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For these types only the media file itself is deleted.
                        String file = DoodleStorage.getFilePath(memory.getFileKey());
                        File videoFile = new File(file);
                        com.squareup.picasso.Picasso.with(getContext()).invalidate(videoFile);
                        videoFile.delete();

                        DoodleStorage.deleteRecollectionItem(memories.get(0), memory);
                    }
                }).setNegativeButton(R.string.Cancel, null);
                builder.create().show();
            }
        } else if (id == R.id.action_stop) {
            DoodleLayout doodleLayout = findDoodleLayout(items.get(currentPosition).getFileKey());
            if (doodleLayout != null && doodleLayout.playing) {
                doodleLayout.stopPlaying();
            }
        } else if (id == R.id.action_call) {
            // After confirmation, reads the current doodle's data when Continue is tapped and
            // converts it with DoodleLayout.parseMoves. It stores the result through
            // CallDelegate.storeBundle, and only the returned int key is passed to
            // ChooseUserActivity.
            new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.Start_call)
                    .setMessage(R.string.Send_current_doodle_in_call)
                    .setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String fileKey = items.get(currentPosition).getFileKey();
                            String file = DoodleStorage.getFilePath(fileKey);
                            String data = DoodleStorage.readData(file);

                            Bundle bundle = new Bundle();
                            bundle.putString("doodle", DoodleLayout.parseMoves(data));

                            int key = CallDelegate.storeBundle(bundle);
                            ChooseUserActivity.startSendInvite(getContext(), key);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .setCancelable(true)
                    .show();
        } else {
            // Ids not matched here return false so other menu handlers can take them.
            return false;
        }
        return true;
    }

    /**
     * Returns the DoodleLayout that PlayClickListener adds as the first child of a page's doodle
     * container. It returns null when that page is not instantiated or nothing has played on it
     * yet.
     */
    private DoodleLayout findDoodleLayout(String key) {
        View child = pager.findViewWithTag(key);
        if (child instanceof ViewGroup) {
            FrameLayout container = (FrameLayout) child.findViewById(R.id.doodle_container);
            if (container.getChildCount() > 0) {
                View doodle = container.getChildAt(0);
                if (doodle instanceof DoodleLayout) {
                    return (DoodleLayout) doodle;
                }
            }
        }
        return null;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Example: with five items, selecting 0 preloads only page 1, and selecting 4 preloads only
     * page 3.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Preload the neighbouring pages
        if (position > 0) preloadPage(position - 1);
        if (position + 1 < pagerAdapter.getCount()) preloadPage(position + 1);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            RecollectionItem item = items.get(currentPosition);
            actionBar.setTitle(dateFormat.format(item.getDate()));
        }

        if (getActivity() != null) {
            // This reruns onPrepareOptionsMenu so stop and call match the newly selected item.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Picks the same file that instantiateItem shows (the base file for doodles), so Picasso's
     * fetch warms the cache entry that page will load.
     */
    private void preloadPage(int position) {
        RecollectionItem item = items.get(position);
        File file = new File(DoodleStorage.getFilePath(item.getFileKey()));
        if ("doodle".equals(item.getType())) {
            file = DoodleStorage.getBaseFile(file);
        }

        com.squareup.picasso.Picasso.with(getContext())
                .load(file)
                .fetch();
    }

    private final class MemoriesPagerAdapter extends PagerAdapter {
        private final LayoutInflater inflater;
        private final Context context;

        public MemoriesPagerAdapter(Context context) {
            this.context = context;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero when no group matched or the list is no longer valid in Realm, so no pages are
            // built from a deleted list.
            return items != null && items.isValid() ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. After notifyDataSetChanged every page is destroyed
            // and rebuilt, so deleted or moved items do not stay on screen.
            return -2;
        }

        /**
         * Builds one page: it styles the play button and picks its playback mode, then shows a
         * coloured audio placeholder for voice or a Picasso-loaded picture for other types. It
         * then tags the page with the file key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.image_page_item, container, false);

            RecollectionItem memory = items.get(position);
            FrameLayout doodleContainer = (FrameLayout) view.findViewById(R.id.doodle_container);
            doodleContainer.setOnClickListener(containerClickListener);

            // Init Play Button
            CircleButton playButton = (CircleButton) view.findViewById(R.id.button_play);
            int playResId = R.drawable.memories_play;
            Resources resources = getResources();
            playButton.setStroke(resources.getColor(R.color.call_menu_default_stroke_color));
            playButton.setDisabledStroke(resources.getColor(R.color.call_menu_default_disabled_stroke_color));
            playButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_default_bg_video_normal_color));
            playButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_default_bg_pressed_color));
            playButton.setBackgroundSelectedColor(resources.getColor(R.color.call_menu_default_bg_selected_color));
            playButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_default_bg_disabled_color));
            playButton.setImageResource(playResId);

            if ("doodle".equals(memory.getType())) {
                // Only doodle pages pass their container, which makes PlayClickListener replay the
                // moves in place. Other types open the video player.
                playButton.setOnClickListener(new PlayClickListener(memory.getFileKey(), doodleContainer));
            } else {
                playButton.setOnClickListener(new PlayClickListener(memory.getFileKey()));
            }

            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageView audio = (ImageView) view.findViewById(R.id.memories_audio);
            // Voice items have no picture, so they show the theme's primary colour and the audio
            // icon.
            if ("voice".equals(memory.getType())) {
                image.setBackgroundColor(ThemeManager.getPrimaryColor());
                audio.setVisibility(View.VISIBLE);
            } else {
                audio.setVisibility(View.GONE);
                File file = new File(DoodleStorage.getFilePath(memory.getFileKey()));
                if ("doodle".equals(memory.getType())) {
                    file = DoodleStorage.getBaseFile(file);
                }
                com.squareup.picasso.Picasso.with(context)
                        .load(file)
                        .into(image);
            }

            container.addView(view);

            // findDoodleLayout and the auto-play runnable find pages by this tag. If two items
            // share a key, findViewWithTag returns whichever matching page it reaches first.
            view.setTag(memory.getFileKey());

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * uri holds a file key that DoodleStorage.getFilePath turns into a path. A non-null container
     * selects doodle playback; a null one selects the video player.
     */
    private final class PlayClickListener implements View.OnClickListener {
        private final String uri;
        private final FrameLayout container;

        public PlayClickListener(String uri) {
            this.uri = uri;
            this.container = null;
        }

        public PlayClickListener(String uri, FrameLayout container) {
            this.uri = uri;
            this.container = container;
        }

        @Override
        public void onClick(final View v) {
            final String file = DoodleStorage.getFilePath(uri);

            // A doodle whose file is missing is ignored.
            if (container != null) {
                File doodleFile = new File(file);
                if (!doodleFile.exists()) {
                    return;
                }

                DoodleLayout doodleLayout;
                // Reuses the DoodleLayout from an earlier play on this page. Otherwise it creates
                // one in mode 0 with a DoodleSync delegate, sized to fill the container (-1 is
                // MATCH_PARENT).
                if (container.getChildCount() > 0) {
                    doodleLayout = (DoodleLayout) container.getChildAt(0);
                } else {
                    doodleLayout = new DoodleLayout(getContext(), (byte) 0);
                    doodleLayout.setDelegate(new DoodleSync(getContext()));
                    doodleLayout.setMode(0);
                    container.addView(doodleLayout, new RelativeLayout.LayoutParams(-1, -1));
                }

                final DoodleLayout finalDoodleLayout = doodleLayout;
                final DoodleLayout.MovesPlayListener listener = new DoodleLayout.MovesPlayListener() {
                    // Hides the play button and, if the bars are shown, hides them. Then it
                    // refreshes the menu so stop can appear.
                    @Override
                    public void onPlayStart() {
                        v.setVisibility(View.GONE);
                        if (!uiVisible) hideSystemUi();

                        if (getActivity() != null) {
                            getActivity().supportInvalidateOptionsMenu();
                        }
                    }

                    // Brings the button back and detaches itself so the next play installs a fresh
                    // listener. It shows the bars only if they are hidden, and refreshes the menu
                    // to drop stop.
                    @Override
                    public void onPlayEnd() {
                        v.setVisibility(View.VISIBLE);
                        finalDoodleLayout.setMovesPlayListener(null);
                        if (uiVisible) showSystemUi();

                        if (getActivity() != null) {
                            getActivity().supportInvalidateOptionsMenu();
                        }
                    }
                };

                doodleLayout.setMovesPlayListener(listener);

                String data = DoodleStorage.readData(file);
                // Empty data starts nothing and the listener stays installed, so the play button
                // stays visible.
                if (!TextUtils.isEmpty(data)) {
                    doodleLayout.playMoves(DoodleLayout.parseMoves(data));
                }
            } else {
                // Every item that is not a doodle, voice included, opens in the video player. A
                // missing file does nothing.
                File videoFile = new File(file);
                if (!videoFile.exists()) {
                    return;
                }

                try {
                    playVideo(getActivity(), videoFile);
                } catch (ActivityNotFoundException e) {
                    // A missing player activity is only logged.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static, so it needs no fragment instance. It hands the absolute path to
     * VideoPlaybackActivity.start.
     */
    public static void playVideo(Context context, File videoFile) {
        VideoPlaybackActivity.start(context, videoFile.getAbsolutePath(), "");
    }
}
