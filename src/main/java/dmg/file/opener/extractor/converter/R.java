package dmg.file.opener.extractor.converter;

/**
 * Resource identifiers for the app's resources.
 */
public final class R {

    private R() {
        // prevent instantiation
    }

    public static final class array {
        private array() {
        }

        public static final int output = 0x7f030000;
    }

    public static final class attr {
        private attr() {
        }

        public static final int background_color = 0x7f040057;
        public static final int button_color = 0x7f040096;
        public static final int text_color = 0x7f04046a;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 0x7f060021;
        public static final int ic_launcher_background = 0x7f06006d;
        public static final int purple_200 = 0x7f060280;
        public static final int purple_500 = 0x7f060281;
        public static final int purple_700 = 0x7f060282;
        public static final int teal_200 = 0x7f06028f;
        public static final int teal_700 = 0x7f060290;
        public static final int white = 0x7f060293;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int fab_margin = 0x7f070092;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int file = 0x7f08009c;
        public static final int folder = 0x7f08009d;
        public static final int ic_launcher_background = 0x7f0800a4;
        public static final int ic_launcher_foreground = 0x7f0800a5;
    }

    public static final class id {
        private id() {
        }

        public static final int DMGEditorFragment = 0x7f090004;
        public static final int NoFileFound = 0x7f090008;
        public static final int adView = 0x7f090048;
        public static final int btnConvert = 0x7f09006d;
        public static final int btnConverter = 0x7f09006e;
        public static final int btnDismiss = 0x7f09006f;
        public static final int btnSave = 0x7f090070;
        public static final int btnSaveFiles = 0x7f090071;
        public static final int btnSelect = 0x7f090072;
        public static final int fabSelectFile = 0x7f0900e6;
        public static final int image_view = 0x7f09010d;
        public static final int ly = 0x7f090125;
        public static final int nav_graph = 0x7f090163;
        public static final int nav_host_fragment_content_main = 0x7f090165;
        public static final int rvFiles = 0x7f09019a;
        public static final int selectFileFragment = 0x7f0901bd;
        public static final int spExtension = 0x7f0901d2;
        public static final int text_view = 0x7f090202;
        public static final int toolbar = 0x7f09020e;
        public static final int tvMessage = 0x7f09021a;
        public static final int view = 0x7f090221;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 0x7f0c001c;
        public static final int fragment_d_m_g_editor = 0x7f0c0030;
        public static final int fragment_select_file = 0x7f0c0031;
        public static final int row_converter = 0x7f0c006b;
        public static final int row_file_item = 0x7f0c006c;
        public static final int row_save_files = 0x7f0c006d;
        public static final int row_save_successful = 0x7f0c006e;
    }

    public static final class menu {
        private menu() {
        }

        public static final int menu_main = 0x7f0e0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_foreground = 0x7f0f0001;
        public static final int ic_launcher_round = 0x7f0f0002;
    }

    public static final class navigation {
        private navigation() {
        }

        public static final int nav_graph = 0x7f100000;
    }

    public static final class string {
        private string() {
        }

        public static final int action_settings = 0x7f12001b;
        public static final int admob_app_open = 0x7f12001c;
        public static final int admob_banner = 0x7f12001d;
        public static final int admob_interstitial = 0x7f12001e;
        public static final int admob_rewarded = 0x7f12001f;
        public static final int app_name = 0x7f120021;
        public static final int first_fragment_label = 0x7f120048;
        public static final int hello_blank_fragment = 0x7f120049;
        public static final int hello_first_fragment = 0x7f12004a;
        public static final int hello_second_fragment = 0x7f12004b;
        public static final int next = 0x7f1200b3;
        public static final int previous = 0x7f1200c0;
        public static final int second_fragment_label = 0x7f1200cc;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_DmgFileOpenerConverter = 0x7f130218;
        public static final int Theme_DmgFileOpenerConverter_AppBarOverlay = 0x7f130219;
        public static final int Theme_DmgFileOpenerConverter_NoActionBar = 0x7f13021a;
        public static final int Theme_DmgFileOpenerConverter_PopupOverlay = 0x7f13021b;
    }

    public static final class styleable {
        private styleable() {
        }

        /**
         * Attributes that can be used with a ds.
         * @see #ds_background_color
         * @see #ds_button_color
         * @see #ds_text_color
         */
        public static final int[] ds = {
            0x7f040057, 0x7f040096, 0x7f04046a
        };
        /**
         * <p>This symbol is the offset where the {@link dmg.file.opener.extractor.converter.R.attr#background_color}
         * attribute's value can be found in the {@link #ds} array.
         * @attr name dmg.file.opener.extractor.converter:background_color
         */
        public static final int ds_background_color = 0;
        /**
         * <p>This symbol is the offset where the {@link dmg.file.opener.extractor.converter.R.attr#button_color}
         * attribute's value can be found in the {@link #ds} array.
         * @attr name dmg.file.opener.extractor.converter:button_color
         */
        public static final int ds_button_color = 1;
        /**
         * <p>This symbol is the offset where the {@link dmg.file.opener.extractor.converter.R.attr#text_color}
         * attribute's value can be found in the {@link #ds} array.
         * @attr name dmg.file.opener.extractor.converter:text_color
         */
        public static final int ds_text_color = 2;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 0x7f150000;
        public static final int data_extraction_rules = 0x7f150001;
    }
}
