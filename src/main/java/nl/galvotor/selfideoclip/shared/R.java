package nl.galvotor.selfideoclip.shared;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class attr {
        /**
         * Ratio of width / height, e.g. 1.0 for square, 2.0 is double as wide as tall, 0.5 is half as wide as tall.
         */
        public static final int aspectRatio=0x7f010001;
        /**
         * The custom font asset to use
         */
        public static final int fontPath=0x7f010000;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int gray=0x7f070000;
        public static final int red=0x7f070001;
        public static final int transparent=0x7f070002;
        public static final int white=0x7f070003;
        public static final int yellow=0x7f070004;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int btn_camera_flip=0x7f020001;
        public static final int btn_continue=0x7f020002;
        public static final int btn_facebook=0x7f020003;
        public static final int btn_gallery=0x7f020004;
        public static final int btn_instagram=0x7f020005;
        public static final int btn_pause=0x7f020006;
        public static final int btn_play=0x7f020007;
        public static final int btn_reset=0x7f020008;
        public static final int btn_rewind=0x7f020009;
        public static final int btn_share=0x7f02000a;
        public static final int btn_start=0x7f02000b;
        public static final int btn_twitter=0x7f02000c;
        public static final int countdown0=0x7f02000d;
        public static final int countdown1=0x7f02000e;
        public static final int countdown2=0x7f02000f;
        public static final int countdown3=0x7f020010;
        public static final int countdown_blank=0x7f020011;
        public static final int dj1=0x7f020012;
        public static final int dj2=0x7f020013;
        public static final int dj3=0x7f020014;
        public static final int driefm_countdown=0x7f020015;
        public static final int driefm_progress=0x7f020016;
        public static final int ic_launcher=0x7f020017;
        public static final int logo_3fm=0x7f020018;
        public static final int mask=0x7f020019;
        public static final int splash=0x7f02001a;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0020;
        public static final int askUrlCodeContainer=0x7f0b0012;
        public static final int buttonA=0x7f0b0003;
        public static final int buttonB=0x7f0b0004;
        public static final int buttonC=0x7f0b0005;
        public static final int cameraFlipButton=0x7f0b001d;
        public static final int clickArea=0x7f0b000b;
        public static final int container=0x7f0b0000;
        public static final int countdownView=0x7f0b001c;
        public static final int errorText=0x7f0b0016;
        public static final int facebookButton=0x7f0b000c;
        public static final int gap=0x7f0b001a;
        public static final int imageView=0x7f0b0007;
        public static final int instagramButton=0x7f0b000e;
        public static final int message=0x7f0b0001;
        public static final int movieButton=0x7f0b000a;
        public static final int playSquare=0x7f0b0008;
        public static final int playbackContainer=0x7f0b0017;
        public static final int playbackContinueButton=0x7f0b0018;
        public static final int progressBar=0x7f0b001e;
        public static final int recordContinueButton=0x7f0b001f;
        public static final int recordingContainer=0x7f0b0019;
        public static final int resetButton=0x7f0b0010;
        public static final int shareButton=0x7f0b000f;
        public static final int startButton=0x7f0b0006;
        public static final int textView2=0x7f0b0002;
        public static final int textView3=0x7f0b0013;
        public static final int textView4=0x7f0b0014;
        public static final int textureView=0x7f0b001b;
        public static final int twitterButton=0x7f0b000d;
        public static final int urlCode=0x7f0b0015;
        public static final int videoSurface=0x7f0b0011;
        public static final int videoView=0x7f0b0009;
    }
    public static final class layout {
        public static final int activity_video_record=0x7f030000;
        public static final int fragment_app_offline=0x7f030001;
        public static final int fragment_driefm_app_choose=0x7f030002;
        public static final int fragment_driefm_app_start=0x7f030003;
        public static final int fragment_driefm_playback=0x7f030004;
        public static final int fragment_driefm_upload_progress=0x7f030005;
        public static final int fragment_driefm_video_record=0x7f030006;
        public static final int v_ask_urlcode=0x7f030007;
        public static final int v_playback=0x7f030008;
        public static final int v_video_record=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int cd1=0x7f050000;
        public static final int cd2=0x7f050001;
        public static final int cd3=0x7f050002;
        public static final int driefm_dj1_1_1=0x7f050003;
        public static final int driefm_dj1_1_2=0x7f050004;
        public static final int driefm_dj1_1_3=0x7f050005;
        public static final int driefm_dj1_2_1=0x7f050006;
        public static final int driefm_dj1_2_2=0x7f050007;
        public static final int driefm_dj1_2_3=0x7f050008;
        public static final int driefm_dj1_3_1=0x7f050009;
        public static final int driefm_dj1_3_2=0x7f05000a;
        public static final int driefm_dj1_3_3=0x7f05000b;
        public static final int driefm_dj1_a=0x7f05000c;
        public static final int driefm_dj1_b=0x7f05000d;
        public static final int driefm_dj1_c=0x7f05000e;
        public static final int driefm_dj1_d=0x7f05000f;
        public static final int driefm_dj1_waiting=0x7f050010;
        public static final int driefm_dj2_1_1=0x7f050011;
        public static final int driefm_dj2_1_2=0x7f050012;
        public static final int driefm_dj2_1_3=0x7f050013;
        public static final int driefm_dj2_2_1=0x7f050014;
        public static final int driefm_dj2_2_2=0x7f050015;
        public static final int driefm_dj2_2_3=0x7f050016;
        public static final int driefm_dj2_3_1=0x7f050017;
        public static final int driefm_dj2_3_2=0x7f050018;
        public static final int driefm_dj2_3_3=0x7f050019;
        public static final int driefm_dj2_a=0x7f05001a;
        public static final int driefm_dj2_b=0x7f05001b;
        public static final int driefm_dj2_c=0x7f05001c;
        public static final int driefm_dj2_d=0x7f05001d;
        public static final int driefm_dj2_waiting=0x7f05001e;
        public static final int driefm_dj3_1_1=0x7f05001f;
        public static final int driefm_dj3_1_2=0x7f050020;
        public static final int driefm_dj3_1_3=0x7f050021;
        public static final int driefm_dj3_2_1=0x7f050022;
        public static final int driefm_dj3_2_2=0x7f050023;
        public static final int driefm_dj3_2_3=0x7f050024;
        public static final int driefm_dj3_3_1=0x7f050025;
        public static final int driefm_dj3_3_2=0x7f050026;
        public static final int driefm_dj3_3_3=0x7f050027;
        public static final int driefm_dj3_a=0x7f050028;
        public static final int driefm_dj3_b=0x7f050029;
        public static final int driefm_dj3_c=0x7f05002a;
        public static final int driefm_dj3_d=0x7f05002b;
        public static final int driefm_dj3_waiting=0x7f05002c;
    }
    public static final class string {
        public static final int action_settings=0x7f080000;
        public static final int app_install=0x7f080001;
        public static final int app_name=0x7f080002;
        public static final int app_offline_message=0x7f080003;
        public static final int confirm_leave_message=0x7f080004;
        public static final int confirm_leave_title=0x7f080005;
        public static final int device_offline_message=0x7f080006;
        public static final int ga_trackingId=0x7f080007;
        public static final int movie_saved=0x7f080008;
        public static final int no=0x7f080009;
        public static final int play=0x7f08000a;
        public static final int upload_progress_message=0x7f08000b;
        public static final int waiting=0x7f08000c;
        public static final int yes=0x7f08000d;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int TextAppearance_DrieFM=0x7f090001;
    }
    public static final class styleable {
        public static final int AspectLinearLayout_aspectRatio=0;
        public static final int[] AspectLinearLayout = {
            0x7f010001
        };
    }
}
