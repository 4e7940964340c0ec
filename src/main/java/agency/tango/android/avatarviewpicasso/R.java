package agency.tango.android.avatarviewpicasso;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int av_border_color = 0x7f040044;
        public static final int av_border_width = 0x7f040045;
        public static final int av_text_size_percentage = 0x7f040046;
    }

    public static final class color {
        private color() {
        }

        public static final int av_bitmap_background_color = 0x7f06001d;
        public static final int av_default_border = 0x7f06001e;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int av_default_border_width = 0x7f070055;
        public static final int av_default_height = 0x7f070056;
        public static final int av_default_width = 0x7f070057;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f110033;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] AvatarView = new int[] { R.attr.av_border_color, R.attr.av_border_width, R.attr.av_text_size_percentage };

        public static final int AvatarView_av_border_color = 0;
        public static final int AvatarView_av_border_width = 1;
        public static final int AvatarView_av_text_size_percentage = 2;
    }
}
