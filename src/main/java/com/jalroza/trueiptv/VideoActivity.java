/*
 * Plays live channels full-screen through LibVLC and overlays a channel list that the remote's
 * centre key fades in and out. onResume loads the list from MyApplication.sysDB according to the
 * launching intent. viewChannel then builds the stream URL, restores the channel's aspect ratio
 * and posts playback. The player is created and released in step with onResume and onPause. LibVLC
 * events and size changes come back through mHandler, which shows or hides the spinner, restarts
 * an ended stream and falls back to software decoding. current_channel is the index that is
 * playing and current_selected_channel is the index highlighted in the list; isMenuVisible decides
 * which one the keys move.
 */
package com.jalroza.trueiptv;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;

/**
 * Serves as its own SurfaceHolder callback, as the LibVLC video sink (IVideoPlayer) and as the
 * click listener for the play, favourite and reload icons.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback, IVideoPlayer, View.OnClickListener {

    public final static String TAG = "VideoActivity";

    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private ProgressBar mProgressBar;
    private int mVideoHeight;
    private int mVideoWidth;
    private LinearLayout buttons_holder;
    private ImageView img_play, img_favorite, img_reload, img_background;
    private TextView txt_channel_name;
    /**
     * Message code that setSurfaceLayout posts to mHandler; MyHandler reads every other message as
     * a LibVLC event bundle.
     */
    private final static int VideoSizeChanged = -1;
    /**
     * Runs deferred work on the main thread: posted playback in viewChannel and delayed focus
     * requests after list scrolls.
     */
    private Handler handler = new Handler();
    /**
     * Clears the channel-name overlay 2000 ms after it is shown.
     */
    private Handler nameOverlayHandler = new Handler();
    private Boolean connected = false;
    /**
     * Index into channels of the stream now playing; it is kept apart from
     * current_selected_channel so moving through the open list does not change the stream.
     */
    private int current_channel;
    private Button btn_up, btn_down, btn_center;
    private Channel channel;
    private String videoURL;
    /**
     * Set only by doPauseResume; MyHandler reads it so a pause the user asked for does not bring
     * up the buffering spinner.
     */
    private boolean mPaused;
    private List<Channel> channels;
    private ChannelsListAdapter channelsListAdapter;
    private Time time;

    Zoom zoom = new Zoom();

    /**
     * Ratio text such as "16:9", used to tick the matching menu item; null means the video's own
     * ratio.
     */
    private String mResolutionString;

    /**
     * The numeric form of mResolutionString (for "16:9", 16/9 ≈ 1.778); when non-null setSize uses
     * it instead of the decoded frame ratio.
     */
    private Float mResolution;

    public static final String VIDEO_RESOLUTION_PREFERENCES = "VideoResolution";

    private RecyclerView rv_channels;
    private LinearLayoutManager linearLayoutManager;

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before the layout is inflated so strings resolve in the chosen
        // language.
        setLanguage();
        setContentView(R.layout.activity_video);
        super.onCreate(savedInstanceState);

        // Left empty on purpose: onResume takes an empty list as the sign of the first load.
        channels = new ArrayList<>();
        connected = MyApplication.isInternetAvailable();

        mSurface = findViewById(R.id.surface);
        mProgressBar = findViewById(R.id.videoProgressBar);

        txt_channel_name = findViewById(R.id.txt_channel_name);
        img_play = findViewById(R.id.img_play);
        img_favorite = findViewById(R.id.img_favorite);
        img_reload = findViewById(R.id.img_reload);
        img_play.setOnClickListener(this);
        img_favorite.setOnClickListener(this);
        img_reload.setOnClickListener(this);

        //Recycler view stuff
        rv_channels = findViewById(R.id.rv_channels);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_channels.setLayoutManager(linearLayoutManager);
        // The adapter reads the activity's channels field on every call and holds no copy of its
        // own.
        rv_channels.setAdapter(new MyAdapter());

    }



    /**
     * Returns the on-screen row if pos is visible, otherwise a new detached view from the adapter.
     * Example: first visible 10 with 5 children gives the range 10..14, so pos 12 maps to child
     * index 2.
     */
    public View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public void clearSelection() {
        for (int i = 0; i < channels.size(); i++) {
        }
    }

    /**
     * Toggles between three states: no player (build one and start the URL), playing (pause) and
     * paused (resume). The keep-screen-on flag and the icon follow each state.
     */
    private void doPauseResume() {
        if (libvlc == null) {
            mPaused = false;
            getWindow().getDecorView().setKeepScreenOn(true);
            createPlayer();
            libvlc.playMRL(LibVLC.PathToURI(videoURL));
            img_play.setImageResource(R.drawable.ic_play);
        } else if (libvlc.isPlaying()) {
            mPaused = true;
            libvlc.pause();
            getWindow().getDecorView().setKeepScreenOn(false);
            img_play.setImageResource(R.drawable.ic_stop);
        } else {
            mPaused = false;
            getWindow().getDecorView().setKeepScreenOn(true);
            libvlc.play();
            img_play.setImageResource(R.drawable.ic_play);
        }

        // Redraws the content view so the icon swap shows at once.
        View root = getWindow().getDecorView().findViewById(android.R.id.content);
        root.invalidate();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the last known video size so the surface fits the new orientation.
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    protected void onResume() {
        super.onResume();

        rv_channels.requestFocus();

        // Loads channels only on the first resume; CATEGORY_ID -1 means all channels, -2 means
        // favourites, and any other value is a category id.
        if (channels.size() == 0) {
            int category_id = getIntent().getIntExtra("CATEGORY_ID", -1);
            switch (category_id) {
                case -1:
                    channels = MyApplication.sysDB.getChannels();
                    break;
                case -2:
                    channels = MyApplication.sysDB.getFavoriteChannels();
                    break;
                default:
                    channels = MyApplication.sysDB.getChannelsByCategory(category_id);
                    break;
            }

            // CHANNEL_ID is used as a position in the loaded list, not as a channel ID, so it must
            // lie within the list.
            int pos = getIntent().getIntExtra("CHANNEL_ID", 0);
            channel = channels.get(pos);

            //load this channel
            current_selected_channel = pos;
            current_channel = pos;
            viewChannel(channel);
            rv_channels.scrollToPosition(current_selected_channel);

        } else {
            //load channel pos
            viewChannel(channels.get(current_channel));
        }
        // holder is null after releasePlayer, so the player is rebuilt here. Because holder is set
        // first, createPlayer skips its own attach and the surface attaches in surfaceChanged.
        // viewChannel only posts its playback, so that runnable runs after this player exists.
        if (holder == null) {
            holder = mSurface.getHolder();
            holder.addCallback(this);
            createPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing here also clears holder, which makes onResume rebuild the player.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releasePlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // Attaches the new surface each time it changes; it does nothing while no player exists.
        if (libvlc != null)
            libvlc.attachSurface(holder.getSurface(), this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {

    }

    /**
     * Fits the video inside the window while keeping its aspect ratio. The sizes are stored before
     * the early return so that later calls from configuration changes or the menu can reuse them.
     * After release they are 0, so the product is ≤1 and the method returns until a real size
     * arrives.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1 || holder == null || mSurface == null)
            return;

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps width and height when the decor view's sizes disagree with the reported
        // orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / mVideoHeight;
        if (mResolution != null)
            videoAR = mResolution;
        float screenAR = (float) w / h;

        // Example: a 1920x1080 screen (1.778) with a 4:3 video (1.333). screenAR is not smaller,
        // so w becomes 1080*1.333 = 1440, which gives a 1440x1080 area with bars at the sides.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    @Override
    public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        // Passes the size through mHandler, a main-thread handler, so setSize and its layout
        // changes run on the main looper.
        Message msg = Message.obtain(mHandler, VideoSizeChanged, width, height);
        msg.sendToTarget();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the item that matches the stored ratio string; a string outside this set leaves no
        // item ticked.
        if (mResolution == null)
            menu.findItem(R.id.resolution_default).setChecked(true);
        else if (mResolutionString.equals("3:2"))
            menu.findItem(R.id.resolution_3_2).setChecked(true);
        else if (mResolutionString.equals("4:3"))
            menu.findItem(R.id.resolution_4_3).setChecked(true);
        else if (mResolutionString.equals("5:4"))
            menu.findItem(R.id.resolution_5_4).setChecked(true);
        else if (mResolutionString.equals("16:9"))
            menu.findItem(R.id.resolution_16_9).setChecked(true);
        else if (mResolutionString.equals("16:10"))
            menu.findItem(R.id.resolution_16_10).setChecked(true);
        else if (mResolutionString.equals("17:9"))
            menu.findItem(R.id.resolution_17_9).setChecked(true);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String resolution;

        int id = item.getItemId();
        switch (id) {
            case R.id.resolution_default:
                resolution = null;
                break;
            case R.id.resolution_3_2:
                resolution = "3:2";
                break;
            case R.id.resolution_4_3:
                resolution = "4:3";
                break;
            case R.id.resolution_5_4:
                resolution = "5:4";
                break;
            case R.id.resolution_16_9:
                resolution = "16:9";
                break;
            case R.id.resolution_16_10:
                resolution = "16:10";
                break;
            case R.id.resolution_17_9:
                resolution = "17:9";
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        // Saves, applies and resizes, then still returns the superclass result.
        setResolution(resolution);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the ratio under "resolution" plus the channel name. A null value removes that key, so
     * the channel falls back to the database default the next time it is viewed.
     */
    private void setResolution(String resolution) {

        // Save the preference
        if (channel != null) {

            SharedPreferences.Editor editor = getSharedPreferences(VIDEO_RESOLUTION_PREFERENCES, MODE_PRIVATE).edit();
            editor.putString("resolution" + channel.Name, resolution);
            editor.apply();
        }

        updateResolution(resolution);

        // Re-runs the fit with the stored video size so the new ratio takes effect at once.
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Expects the form "width:height"; for example "4:3" gives 4/3 ≈ 1.333.
     */
    private void updateResolution(String resolution) {
        if (resolution == null)
            mResolution = null;
        else {
            String[] vals = resolution.split(":");
            mResolution = Float.valueOf(vals[0]) / Float.valueOf(vals[1]);
        }
        mResolutionString = resolution;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Creates a media player with all the media options
     */
    private void createPlayer() {
        // Releases any earlier instance first so that only one LibVLC player and one handler
        // registration exist.
        releasePlayer();
        try {
            libvlc = new LibVLC();

            // Once a hardware error has been seen, every rebuild uses the other decoding setting.
            if (mHardwareAccelerationError) {
                // Using software decoding, due to hardware error
                libvlc.setHardwareAcceleration(-1);
            } else {
                libvlc.setHardwareAcceleration(0);
            }

            libvlc.setSubtitlesEncoding("");

            libvlc.setAout(1);

            libvlc.setTimeStretching(true);

            libvlc.setHttpReconnect(true);

            if (LibVlcUtil.isGingerbreadOrLater())
                libvlc.setVout(2);
            else
                libvlc.setVout(0);

            // Configure libvlc
            libvlc.init(this);
            // Routes LibVLC events to MyHandler; releasePlayer removes this registration.
            EventHandler.getInstance().addHandler(mHandler);

            // Attaches here only when no holder exists; otherwise surfaceChanged attaches the
            // surface.
            if (holder == null) {
                holder = mSurface.getHolder();
                holder.addCallback(this);
                libvlc.attachSurface(holder.getSurface(), this);
            }

            holder.setKeepScreenOn(true);

        } catch (Exception e) {
            // Any failure while building the player ends the activity after a message.
            Toast.makeText(this, "Error opening player!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Release libvlc
     */
    private void releasePlayer() {

        // Returns early when there is no player, so onPause and onDestroy can both call it.
        if (libvlc == null)
            return;

        EventHandler.getInstance().removeHandler(mHandler);
        libvlc.stop();
        libvlc.detachSurface();
        libvlc = null;
        // Drops the holder and its callback so the next onResume or createPlayer takes a new one.
        holder.removeCallback(this);
        holder = null;
        // Zeroed sizes make setSize return early until LibVLC reports the next stream's size.
        mVideoHeight = 0;
        mVideoWidth = 0;

    }

    @Override
    public void onClick(View v) {
        if (v == img_play) {
            doPauseResume();
        } else if (v == img_reload) {
            // Reload restarts the playing channel from current_channel, not from the list
            // highlight.
            viewChannel(channels.get(current_channel));
        } else if (v == img_favorite) {

            // Toggles the favourite state in sysDB and swaps the icon to match.
            if (channel == null)
                return;
            else if (!MyApplication.sysDB.isFavorite(channel.ID)) {
                Log.i("insert favorite", "" + MyApplication.sysDB.insertFavorite(channel.ID));
                Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
                img_favorite.setImageResource(R.drawable.ic_favorite_2);
            } else {
                MyApplication.sysDB.deleteFavorite(channel.ID);
                Toast.makeText(this, R.string.removed_to_favorites, Toast.LENGTH_LONG).show();
                img_favorite.setImageResource(R.drawable.ic_favorites);
            }
        }
    }

    /**
     * Handle libvlc events
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoActivity> mOwner;

        public MyHandler(VideoActivity owner) {
            mOwner = new WeakReference<VideoActivity>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoActivity activity = mOwner.get();

            if (msg.what == VideoSizeChanged) {
                activity.setSize(msg.arg1, msg.arg2);
            } else {

                Bundle b = msg.getData();

                // The LibVLC event type comes from the "event" entry of the message data bundle.
                switch (b.getInt("event")) {
                    case EventHandler.MediaPlayerPlaying:
                        if (activity.mProgressBar.getVisibility() == View.VISIBLE)
                            activity.mProgressBar.setVisibility(View.GONE);
                        break;
                    case EventHandler.MediaPlayerPaused:
                    case EventHandler.MediaPlayerBuffering:
                        if (!activity.mPaused)
                            activity.mProgressBar.setVisibility(View.VISIBLE);
                        Log.i(TAG, "MediaPlayerPaused");
                        break;
                    case EventHandler.MediaPlayerStopped:
                        Log.i(TAG, "MediaPlayerStopped");
                        break;
                    // For a live stream, an end means the connection dropped, so the player is
                    // rebuilt and the same URL is played again.
                    case EventHandler.MediaPlayerEndReached:
                        Log.d(TAG, "MediaPlayerEndReached probably error in stream");
                        activity.mProgressBar.setVisibility(View.VISIBLE);
                        activity.createPlayer();
                        activity.libvlc.playMRL(LibVLC.PathToURI(activity.videoURL));
                        break;
                    // Rebuilds the player with mHardwareAccelerationError set, which selects the
                    // other decoding setting.
                    case EventHandler.HardwareAccelerationError:
                        Log.i(TAG, "HardwareAccelerationError");
                        activity.handleHardwareAccelerationError();
                        break;
                    case EventHandler.MediaPlayerEncounteredError:
                        Toast.makeText(activity, "Cannot play channel", Toast.LENGTH_LONG).show();
                        activity.mProgressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fallback for fail on hardware acceleration
     */
    private boolean mHardwareAccelerationError = false;

    private void handleHardwareAccelerationError() {
        mHardwareAccelerationError = true;
        createPlayer();
        libvlc.playMRL(LibVLC.PathToURI(videoURL));
    }

    /**
     * Error from libvlc
     */
    @Override
    public void eventHardwareAccelerationError() {
        Log.e(TAG, "Error with hardware acceleration");
        // Releases the player outright; viewChannel's posted runnable rebuilds it when it finds
        // libvlc null.
        this.releasePlayer();
        Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    @Override
    public int configureSurface(Surface surface, int width, int height, int hal) {
        Log.d(TAG, "configureSurface: width = " + width + ", height = " + height);
        // Returns -1 on ICS or later or when there is no surface, and 0 for a zero-area size.
        // Otherwise it applies the format and size to holder and returns 1.
        if (LibVlcUtil.isICSOrLater() || surface == null)
            return -1;
        if (width * height == 0)
            return 0;
        if (hal != 0)
            holder.setFormat(hal);
        holder.setFixedSize(width, height);
        return 1;
    }

    private void viewChannel(Channel channel) {
        // When offline it shows a message for 2000 ms and returns, leaving the current channel and
        // playback as they were.
        if (!MyApplication.isInternetAvailable()) {
            txt_channel_name.setText("You are offline");
            nameOverlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txt_channel_name.setText("");
                }
            }, 2000);

            return;
        }

        this.channel = channel;
        // The stream URL is the Zoom.V() base, then "/live/", the activation username and
        // password, and the channel ID with a ".ts" suffix.
        videoURL = zoom.V() + "/live/" + ActivationInfo.getInstance().username + "/" + ActivationInfo.getInstance().password + "/" + channel.ID + ".ts";

        SharedPreferences preferences = getSharedPreferences(VIDEO_RESOLUTION_PREFERENCES, MODE_PRIVATE);
        String resolution = preferences.getString("resolution" + channel.Name, null);

        // Ratio order: the per-channel preference, then the "ar" meta value from sysDB; a null
        // result means the video's own ratio.
        if (resolution == null) {
            resolution = MyApplication.sysDB.getMeta("ar");
            updateResolution(resolution);
        } else updateResolution(resolution);

        setTitle(channel.Name);
        txt_channel_name.setText(channel.Name);

        nameOverlayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txt_channel_name.setText("");
            }
        }, 2000);

        // Posted so it runs after the current callback returns, for example after onResume has
        // created the player.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A hardware acceleration error may have released the player.
                if (libvlc == null)
                    createPlayer();
                libvlc.pause();
                libvlc.playMRL(LibVLC.PathToURI(videoURL));
                // The spinner stays visible until MediaPlayerPlaying hides it in MyHandler.
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads LANGUAGE from the "MS" preferences: 0 selects "en_US", 1 "ar" and 2 "fa". Any other
     * value leaves the locale null.
     */
    private void setLanguage() {
        // Set selected language
        Locale locale = null;
        SharedPreferences preferences = getSharedPreferences("MS", MODE_APPEND);
        int language = preferences.getInt("LANGUAGE", 0);

        Log.i("language", language + "");
        switch (language) {
            case 0:
                locale = new Locale("en_US");
                break;
            case 1:
                locale = new Locale("ar");
                break;
            case 2:
                locale = new Locale("fa");
                break;
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }


    /**
     * Converts dp to pixels at the screen's density; for example, 10 dp at density 2.0 gives 20
     * px.
     */
    private float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


    /**
     * True while the channel list is faded in; the arrow and centre keys change meaning with it.
     */
    private boolean isMenuVisible = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are acted on. Every event still reaches super except BACK while the
        // list is shown, so focus moves inside the list alongside these index updates.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("Key", "Key down, code " + event.getKeyCode());

            if (event.getKeyCode() == KeyEvent.KEYCODE_0 || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                // left to the default dispatch
            }
            //Page up / volume down
            else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // With the list shown, left pages up through it; otherwise it lowers the music
                // stream by one step and shows the system volume UI.
                if (isMenuVisible)
                    pageUp();
                else {
                    AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

                    Log.i("VOLUME", currentVolume + "");

                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                }
            }
            //Page down / volume up
            else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (isMenuVisible)
                    pageDown();
                else {
                    AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.i("VOLUME", currentVolume + "");
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                }
            }
            //Channel Up
            else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                // With the list shown, down moves the highlight forward through channelDown;
                // otherwise it calls channelUp, which plays the previous index.
                if (isMenuVisible)
                    channelDown();
                else
                    channelUp();
            }
            //Channel Down
            else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (isMenuVisible)
                    channelUp();
                else
                    channelDown();

            }
            //Select / open the channel list
            else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // With the list shown, centre plays the highlighted entry and hides the list.
                // Otherwise it scrolls to the playing channel, focuses its row after 300 ms so the
                // scroll can lay it out, and shows the list.
                if (isMenuVisible) {
                    current_channel = current_selected_channel;
                    viewChannel(channels.get(current_selected_channel));
                    showHideMenu();
                } else {
                    rv_channels.scrollToPosition(current_channel);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayoutManager.findViewByPosition(current_channel).requestFocus();
                        }
                    }, 300);
                    showHideMenu();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // BACK is consumed only to close the list; otherwise it goes on to the default
                // handling.
                if (isMenuVisible) {
                    showHideMenu();
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Index highlighted in the list; it moves on its own while the list is shown.
     */
    private int current_selected_channel = 0;

    /**
     * Moves the highlight forward unless it is on the last entry. Playback changes only while the
     * list is hidden, and it stops at the last channel. Example: with 3 channels and
     * current_channel 2, nothing changes.
     */
    private void channelDown() {
        if (current_selected_channel < channels.size() - 1) current_selected_channel++;

        if (!isMenuVisible && current_channel < channels.size() - 1) {
            current_channel++;
            viewChannel(channels.get(current_channel));
        }
    }

    /**
     * The mirror of channelDown: it moves toward index 0 and stops there.
     */
    private void channelUp() {
        if (current_selected_channel > 0) current_selected_channel--;

        if (!isMenuVisible && current_channel > 0) {
            current_channel--;
            viewChannel(channels.get(current_channel));
        }
    }

    /**
     * Steps back by the span of fully visible rows. Example: rows 4 to 11 visible gives count 7,
     * so a selection of 5 gives -2, which is clamped to 0; the log shows the unclamped value.
     */
    private void pageUp() {
        int count = this.linearLayoutManager.findLastCompletelyVisibleItemPosition() - this.linearLayoutManager.findFirstCompletelyVisibleItemPosition();

        int pos = current_selected_channel - count;
        if (pos >= 0) current_selected_channel = pos;
        else current_selected_channel = 0;

        rv_channels.scrollToPosition(current_selected_channel);
        Log.i("CurrentSelected", pos + "");

        // The 300 ms delay gives scrollToPosition time to lay out the target row before it is
        // focused.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayoutManager.findViewByPosition(current_selected_channel).requestFocus();
            }
        }, 300);
    }

    /**
     * Steps forward by the visible span, clamped to the last index; with 20 channels, 15 + 7 = 22
     * becomes 19.
     */
    private void pageDown() {
        int count = this.linearLayoutManager.findLastCompletelyVisibleItemPosition() - this.linearLayoutManager.findFirstCompletelyVisibleItemPosition();

        int pos = current_selected_channel + count;

        if (pos < channels.size()) current_selected_channel = pos;
        else current_selected_channel = channels.size() - 1;

        rv_channels.scrollToPosition(current_selected_channel);
        Log.i("CurrentSelected", pos + "");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayoutManager.findViewByPosition(current_selected_channel).requestFocus();
            }
        }, 300);
    }

    /**
     * Animates only alpha over 300 ms and never changes visibility, so isMenuVisible is what key
     * handling relies on.
     */
    private void showHideMenu() {
        if (isMenuVisible) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rv_channels, "alpha", 1f, 0f);
            animator.setDuration(300);

            animator.start();

            isMenuVisible = false;
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rv_channels, "alpha", 0f, 1f);
            animator.setDuration(300);

            animator.start();
            isMenuVisible = true;
        }
    }


    /**
     * A non-static inner class so it can read the activity's channels and set its indices.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        public MyAdapter() {

        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_side_list_item, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.setItem(channels.get(position), position);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Reports zero rows when the list is null.
            return channels == null ? 0 : channels.size();
        }


        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public Channel item;
            public int position = 0;
            public ImageView image;
            public TextView txt_Title;

            public ViewHolder(View v) {
                super(v);

                image = v.findViewById(R.id.image);
                txt_Title = v.findViewById(R.id.txt_channel_name);

                LinearLayout holder = v.findViewById(R.id.root);

                holder.setOnClickListener(this);

            }


            public void setItem(Channel item, int position) {
                // Stores the bound position so a click can set both indices.
                this.position = position;
                this.item = item;

                txt_Title.setText("" + item.Name);
            }


            @Override
            public void onClick(View v) {
                // A tap plays the row and syncs both indices; it does not change whether the list
                // is shown.
                current_channel = current_selected_channel = position;
                viewChannel(item);
            }
        }


    }
}
