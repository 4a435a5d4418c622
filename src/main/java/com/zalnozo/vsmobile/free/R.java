package com.zalnozo.vsmobile.free;

public final class R {
    public static final class array {
        public static final int colorModeArray=0x7f050000;
        public static final int colorModeValueArray=0x7f050001;
        public static final int resolutionArray=0x7f050002;
        public static final int resolutionValueArray=0x7f050003;
        public static final int mediaSizeArray=0x7f050004;
        public static final int mediaSizeValueArray=0x7f050005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int buttonArea=0x7f090000;
        public static final int previewImageView=0x7f090001;
        public static final int previewProgressBar=0x7f090002;
        public static final int gridView1=0x7f090003;
        public static final int cameraButton=0x7f090004;
        public static final int scanButton=0x7f090005;
        public static final int stopButton=0x7f090006;
        public static final int camera_preview=0x7f090007;
        public static final int camera_overlay=0x7f090008;
        public static final int progressBar=0x7f090009;
        public static final int vsdocumentImageView=0x7f09000a;
        public static final int vsdocumentGridView=0x7f09000b;
        public static final int vsdocumentPageImageView=0x7f09000c;
        public static final int printButton=0x7f09000d;
        public static final int gridImageView=0x7f09000e;
        public static final int gridTextView=0x7f09000f;
        public static final int menu_options=0x7f090010;
        public static final int menu_save=0x7f090011;
        public static final int menu_rename=0x7f090012;
        public static final int menu_deleteDocument=0x7f090013;
        public static final int menu_merge=0x7f090014;
        public static final int menu_print=0x7f090015;
        public static final int menu_move=0x7f090016;
        public static final int menu_deletePage=0x7f090017;
    }
    public static final class layout {
        public static final int activity_start=0x7f030000;
        public static final int activity_vscamera=0x7f030001;
        public static final int activity_vscrop=0x7f030002;
        public static final int activity_vsdocument=0x7f030003;
        public static final int activity_vsdocument_page=0x7f030004;
        public static final int activity_vsprint=0x7f030005;
        public static final int grid_cell=0x7f030006;
    }
    public static final class menu {
        public static final int activity_start=0x7f080000;
        public static final int activity_vscamera=0x7f080001;
        public static final int activity_vscrop=0x7f080002;
        public static final int activity_vsdocument=0x7f080003;
        public static final int activity_vsdocument_page=0x7f080004;
        public static final int activity_vsprint=0x7f080005;
    }
    public static final class string {
        public static final int menu_save=0x7f060000;
        public static final int scan_text=0x7f060001;
        public static final int options=0x7f060002;
        public static final int scan=0x7f060003;
        public static final int print=0x7f060004;
        public static final int cancel=0x7f060005;
        public static final int other=0x7f060006;
        public static final int noScannersFound=0x7f060007;
        public static final int text=0x7f060008;
        public static final int bwPhoto=0x7f060009;
        public static final int colorPhoto=0x7f06000a;
        public static final int scanMode=0x7f06000b;
        public static final int resolution=0x7f06000c;
        public static final int low=0x7f06000d;
        public static final int medium=0x7f06000e;
        public static final int high=0x7f06000f;
        public static final int scanners=0x7f060010;
        public static final int cameraRoll=0x7f060011;
        public static final int error=0x7f060012;
        public static final int app_name=0x7f060036;
        public static final int auto=0x7f060035;
        public static final int rotate=0x7f060031;
        public static final int crop=0x7f060030;
        public static final int editDocumentName=0x7f06002f;
        public static final int a4=0x7f06002e;
        public static final int usletter=0x7f06002d;
        public static final int maximum=0x7f06002c;
        public static final int mediaSize=0x7f06002b;
        public static final int numberOfCopies=0x7f060034;
        public static final int printer=0x7f060033;
        public static final int moveToDocument=0x7f060032;
        public static final int stop=0x7f06002a;
        public static final int sendEmail=0x7f060029;
        public static final int searchForScanners=0x7f060028;
        public static final int scanner=0x7f060027;
        public static final int save=0x7f060026;
        public static final int mergeWithDocument=0x7f060025;
        public static final int free=0x7f060024;
        public static final int doubleSided=0x7f060023;
        public static final int deleteDocument=0x7f060022;
        public static final int copyToClipboard=0x7f060021;
        public static final int copied=0x7f060020;
        public static final int colorMode=0x7f06001f;
        public static final int camera=0x7f06001e;
        public static final int back=0x7f06001d;
        public static final int appendMode=0x7f06001c;
        public static final int deletePage=0x7f060015;
        public static final int about=0x7f060014;
        public static final int WiFiUnavailable=0x7f060013;
        public static final int version=0x7f060017;
        public static final int ok=0x7f060016;
        public static final int emailProblemReport=0x7f060018;
        public static final int emailText=0x7f060019;
        public static final int rateVueScanMobile=0x7f06001a;
        public static final int upgradeToFullVersion=0x7f06001b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int buttonBar=0x7f070002;
        public static final int buttonBarButton=0x7f070003;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
