package com.zalnozo.vsmobile;

public final class R {
    public static final class array {
        public static final int colorModeArray = 2131034112;
        public static final int colorModeValueArray = 2131034113;
        public static final int mediaSizeArray = 2131034116;
        public static final int mediaSizeValueArray = 2131034117;
        public static final int resolutionArray = 2131034114;
        public static final int resolutionValueArray = 2131034115;
    }
    public static final class drawable {
        public static final int background = 2130837504;
        public static final int ic_launcher = 2130837505;
    }
    public static final class id {
        public static final int buttonArea = 2131296256;
        public static final int cameraButton = 2131296260;
        public static final int camera_overlay = 2131296264;
        public static final int camera_preview = 2131296263;
        public static final int gridImageView = 2131296270;
        public static final int gridTextView = 2131296271;
        public static final int gridView1 = 2131296259;
        public static final int menu_deleteDocument = 2131296275;
        public static final int menu_deletePage = 2131296279;
        public static final int menu_merge = 2131296276;
        public static final int menu_move = 2131296278;
        public static final int menu_options = 2131296272;
        public static final int menu_print = 2131296277;
        public static final int menu_rename = 2131296274;
        public static final int menu_save = 2131296273;
        public static final int previewImageView = 2131296257;
        public static final int previewProgressBar = 2131296258;
        public static final int printButton = 2131296269;
        public static final int progressBar = 2131296265;
        public static final int scanButton = 2131296261;
        public static final int stopButton = 2131296262;
        public static final int vsdocumentGridView = 2131296267;
        public static final int vsdocumentImageView = 2131296266;
        public static final int vsdocumentPageImageView = 2131296268;
    }
    public static final class layout {
        public static final int activity_start = 2130903040;
        public static final int activity_vscamera = 2130903041;
        public static final int activity_vscrop = 2130903042;
        public static final int activity_vsdocument = 2130903043;
        public static final int activity_vsdocument_page = 2130903044;
        public static final int activity_vsprint = 2130903045;
        public static final int grid_cell = 2130903046;
    }
    public static final class menu {
        public static final int activity_start = 2131230720;
        public static final int activity_vscamera = 2131230721;
        public static final int activity_vscrop = 2131230722;
        public static final int activity_vsdocument = 2131230723;
        public static final int activity_vsdocument_page = 2131230724;
        public static final int activity_vsprint = 2131230725;
    }
    public static final class string {
        public static final int WiFiUnavailable = 2131099667;
        public static final int a4 = 2131099694;
        public static final int about = 2131099668;
        public static final int appendMode = 2131099676;
        public static final int auto = 2131099701;
        public static final int back = 2131099677;
        public static final int bwPhoto = 2131099657;
        public static final int camera = 2131099678;
        public static final int cameraRoll = 2131099665;
        public static final int cancel = 2131099653;
        public static final int colorMode = 2131099679;
        public static final int colorPhoto = 2131099658;
        public static final int copied = 2131099680;
        public static final int copyToClipboard = 2131099681;
        public static final int crop = 2131099696;
        public static final int deleteDocument = 2131099682;
        public static final int deletePage = 2131099669;
        public static final int doubleSided = 2131099683;
        public static final int editDocumentName = 2131099695;
        public static final int emailProblemReport = 2131099672;
        public static final int emailText = 2131099673;
        public static final int error = 2131099666;
        public static final int free = 2131099684;
        public static final int high = 2131099663;
        public static final int low = 2131099661;
        public static final int maximum = 2131099692;
        public static final int mediaSize = 2131099691;
        public static final int medium = 2131099662;
        public static final int menu_save = 2131099648;
        public static final int mergeWithDocument = 2131099685;
        public static final int moveToDocument = 2131099698;
        public static final int noScannersFound = 2131099655;
        public static final int numberOfCopies = 2131099700;
        public static final int ok = 2131099670;
        public static final int options = 2131099650;
        public static final int other = 2131099654;
        public static final int print = 2131099652;
        public static final int printer = 2131099699;
        public static final int rateVueScanMobile = 2131099674;
        public static final int resolution = 2131099660;
        public static final int rotate = 2131099697;
        public static final int save = 2131099686;
        public static final int scan = 2131099651;
        public static final int scanMode = 2131099659;
        public static final int scan_text = 2131099649;
        public static final int scanner = 2131099687;
        public static final int scanners = 2131099664;
        public static final int searchForScanners = 2131099688;
        public static final int sendEmail = 2131099689;
        public static final int stop = 2131099690;
        public static final int text = 2131099656;
        public static final int upgradeToFullVersion = 2131099675;
        public static final int usletter = 2131099693;
        public static final int version = 2131099671;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int buttonBar = 2131165186;
        public static final int buttonBarButton = 2131165187;
    }
    public static final class xml {
        public static final int preferences = 2130968576;
    }
}
