package it.norsatix.mobile.bongard;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black1 = 2130771968;
        public static final int bordo1 = 2130771969;
        public static final int default_colour = 2130771970;
        public static final int grey3 = 2130771971;
        public static final int greyb = 2130771972;
        public static final int sfumatura1 = 2130771973;
        public static final int sfumatura2 = 2130771974;
        public static final int white1 = 2130771975;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int text_size_home = 2130837504;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int arrowleft = 2130903040;
        public static final int arrowleft_b = 2130903041;
        public static final int arrowright = 2130903042;
        public static final int arrowright_b = 2130903043;
        public static final int b01 = 2130903044;
        public static final int b01_1 = 2130903045;
        public static final int b02 = 2130903046;
        public static final int b02_1 = 2130903047;
        public static final int b03 = 2130903048;
        public static final int b03_1 = 2130903049;
        public static final int b04 = 2130903050;
        public static final int b05 = 2130903051;
        public static final int barcode = 2130903052;
        public static final int bg_tb = 2130903053;
        public static final int bg_tb2 = 2130903054;
        public static final int custom_button = 2130903055;
        public static final int group_indicator = 2130903056;
        public static final int icon = 2130903057;
        public static final int icon_ali = 2130903058;
        public static final int icon_i = 2130903059;
        public static final int main_img = 2130903060;
        public static final int main_logo = 2130903061;
        public static final int nfccode = 2130903062;
        public static final int qrcode = 2130903063;
        public static final int red_min = 2130903064;
        public static final int viewfinder = 2130903065;
    }

    public static final class id {
        private id() {
        }

        public static final int ExpandableListView01 = 2130968576;
        public static final int IB_Doc = 2130968577;
        public static final int IB_Exit = 2130968578;
        public static final int IB_Info = 2130968579;
        public static final int IB_Pref = 2130968580;
        public static final int IB_QR = 2130968581;
        public static final int IB_Start = 2130968582;
        public static final int LBL_Doc = 2130968583;
        public static final int LBL_Exit = 2130968584;
        public static final int LBL_Pref = 2130968585;
        public static final int LBL_QR = 2130968586;
        public static final int LBL_Start = 2130968587;
        public static final int TextViewChild01 = 2130968588;
        public static final int TextViewGroup = 2130968589;
        public static final int bnt_H_Back = 2130968590;
        public static final int bnt_H_Next = 2130968591;
        public static final int btnOpen_Doc = 2130968592;
        public static final int btnSave_Doc = 2130968593;
        public static final int btn_Del = 2130968594;
        public static final int btn_scanNFCcode = 2130968595;
        public static final int btn_scanQRcode = 2130968596;
        public static final int cameraPreview = 2130968597;
        public static final int headerlayout = 2130968598;
        public static final int infoBrowser = 2130968599;
        public static final int layout_root = 2130968600;
        public static final int linearLayoutButtons = 2130968601;
        public static final int linearLayoutLabels = 2130968602;
        public static final int linearLayoutLogoTopbar = 2130968603;
        public static final int linearLayoutMainWindow = 2130968604;
        public static final int loaderbar = 2130968605;
        public static final int mainBrowser = 2130968606;
        public static final int main_backgroundImage = 2130968607;
        public static final int main_img = 2130968608;
        public static final int main_logo = 2130968609;
        public static final int matrlayout = 2130968610;
        public static final int progress = 2130968611;
        public static final int progressBar1 = 2130968612;
        public static final int spacer2 = 2130968613;
        public static final int tableRow1 = 2130968614;
        public static final int tableRow2 = 2130968615;
        public static final int tb_Reader = 2130968616;
        public static final int tb_Scanner = 2130968617;
        public static final int textView1 = 2130968618;
        public static final int textView2 = 2130968619;
        public static final int txtMsg = 2130968620;
        public static final int txtReader = 2130968621;
        public static final int txtScanner = 2130968622;
        public static final int txt_H_Title = 2130968623;
        public static final int txt_Password = 2130968624;
        public static final int txt_Username = 2130968625;
        public static final int txt_scanQRcode = 2130968626;
        public static final int wv = 2130968627;
    }

    public static final class layout {
        private layout() {
        }

        public static final int browser = 2131034112;
        public static final int dialog_privacy = 2131034113;
        public static final int doc_child = 2131034114;
        public static final int doc_group = 2131034115;
        public static final int doclist = 2131034116;
        public static final int document = 2131034117;
        public static final int header = 2131034118;
        public static final int info = 2131034119;
        public static final int loader = 2131034120;
        public static final int main = 2131034121;
        public static final int nfc = 2131034122;
        public static final int pref = 2131034123;
        public static final int qr = 2131034124;
    }

    public static final class string {
        private string() {
        }

        public static final int BTN_BACK = 2131099648;
        public static final int BTN_CANCEL = 2131099649;
        public static final int BTN_DONE = 2131099650;
        public static final int BTN_HISTORY = 2131099651;
        public static final int BTN_MODIFY = 2131099652;
        public static final int BTN_NFC = 2131099653;
        public static final int BTN_NO = 2131099654;
        public static final int BTN_OK = 2131099655;
        public static final int BTN_OPEN = 2131099656;
        public static final int BTN_QR = 2131099657;
        public static final int BTN_SAVE = 2131099658;
        public static final int BTN_SAVEDOC = 2131099659;
        public static final int BTN_SCANNER_E = 2131099660;
        public static final int BTN_SCANNER_I = 2131099661;
        public static final int CREDITS_DIRITTI = 2131099662;
        public static final int CREDITS_PRIVACY = 2131099663;
        public static final int CREDIT_VERSIONE = 2131099664;
        public static final int LANG = 2131099665;
        public static final int LBL_ACCESS = 2131099666;
        public static final int LBL_CATALOGO = 2131099667;
        public static final int LBL_EDITION = 2131099668;
        public static final int LBL_NFC = 2131099669;
        public static final int LBL_NFC_DISABLED = 2131099670;
        public static final int LBL_NFC_UNAVAILABLE = 2131099671;
        public static final int LBL_PARTIRICAMBIO = 2131099672;
        public static final int LBL_PASSWORD = 2131099673;
        public static final int LBL_READER = 2131099674;
        public static final int LBL_SCANNER = 2131099675;
        public static final int LBL_USERNAME = 2131099676;
        public static final int MSG_ACCOUNT = 2131099677;
        public static final int MSG_APPNOTFOUND = 2131099678;
        public static final int MSG_CONNECTION = 2131099679;
        public static final int MSG_DELETE = 2131099680;
        public static final int MSG_DELETE_QR = 2131099681;
        public static final int MSG_DOCNOTFOUND = 2131099682;
        public static final int MSG_DOWNLOAD = 2131099683;
        public static final int MSG_MODEL = 2131099684;
        public static final int MSG_SAVED = 2131099685;
        public static final int PRIVACY_AGREE = 2131099686;
        public static final int PRIVACY_DISAGREE = 2131099687;
        public static final int PRIVACY_TITLE = 2131099688;
        public static final int PRIVACY_UPDATE = 2131099689;
        public static final int TIT_CATALOGO = 2131099690;
        public static final int TIT_CREDITS = 2131099691;
        public static final int TIT_DOC = 2131099692;
        public static final int TIT_DOCLIST = 2131099693;
        public static final int TIT_Error = 2131099694;
        public static final int TIT_INFO = 2131099695;
        public static final int TIT_PREFERENCE = 2131099696;
        public static final int TIT_QR = 2131099697;
        public static final int TUTORIAL_MSG = 2131099698;
        public static final int accetta = 2131099699;
        public static final int app_name = 2131099700;
        public static final int documenti = 2131099701;
        public static final int esci = 2131099702;
        public static final int impostazioni = 2131099703;
        public static final int inizio = 2131099704;
        public static final int matricola = 2131099705;
        public static final int nfc = 2131099706;
    }

    public static final class xml {
        private xml() {
        }

        public static final int provider_paths = 2131165184;
    }
}
