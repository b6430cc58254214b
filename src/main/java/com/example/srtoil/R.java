package com.example.srtoil;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int bounce = 2130771980;
        public static int button_click = 2130771993;
        public static int slide_in_left = 2130772014;
        public static int slide_in_right = 2130772015;
        public static int slide_out_left = 2130772016;
        public static int slide_out_right = 2130772017;
    }

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int colorAccent = 2131034160;
        public static int colorPrimary = 2131034161;
        public static int colorPrimaryDark = 2131034162;
        public static int gray_light = 2131034220;
        public static int green_success = 2131034221;
        public static int white = 2131034872;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_icon = 2131165304;
        public static int button_secondary_rounded = 2131165315;
        public static int edit_text_rounded = 2131165340;
        public static int ic_launcher_background = 2131165353;
        public static int ic_launcher_foreground = 2131165354;
    }

    public static final class id {
        private id() {}

        public static int bottomActions = 2131230816;
        public static int btnAdd = 2131230821;
        public static int btnAddToCart = 2131230822;
        public static int btnAdminLogin = 2131230823;
        public static int btnBack = 2131230824;
        public static int btnClearCart = 2131230825;
        public static int btnClearSearch = 2131230826;
        public static int btnContact = 2131230827;
        public static int btnCustomer = 2131230828;
        public static int btnDelete = 2131230829;
        public static int btnFilter = 2131230830;
        public static int btnMinus = 2131230831;
        public static int btnMinusProduct = 2131230832;
        public static int btnPickImage = 2131230833;
        public static int btnPlaceOrder = 2131230834;
        public static int btnPlus = 2131230835;
        public static int btnPlusProduct = 2131230836;
        public static int btnSave = 2131230837;
        public static int btnShowAdminFields = 2131230838;
        public static int btnSort = 2131230839;
        public static int btnViewCart = 2131230840;
        public static int cartBottomActions = 2131230846;
        public static int cartHeader = 2131230847;
        public static int chipAll = 2131230858;
        public static int chipAutomotive = 2131230859;
        public static int chipGroupCategories = 2131230860;
        public static int chipIndustrial = 2131230861;
        public static int emptyView = 2131230924;
        public static int etAdminId = 2131230929;
        public static int etAdminPassword = 2131230930;
        public static int etBrand = 2131230931;
        public static int etCustomerAddress = 2131230932;
        public static int etCustomerContact = 2131230933;
        public static int etCustomerName = 2131230934;
        public static int etDesc = 2131230935;
        public static int etMRP = 2131230936;
        public static int etName = 2131230937;
        public static int etSearch = 2131230938;
        public static int etSellPrice = 2131230939;
        public static int fabScrollToTop = 2131230943;
        public static int ivProduct = 2131230991;
        public static int ivProductDetail = 2131230992;
        public static int layoutQuantity = 2131230997;
        public static int listView = 2131231006;
        public static int lvCart = 2131231008;
        public static int spinnerCategory = 2131231175;
        public static int spinnerSubCategory = 2131231176;
        public static int toolbar = 2131231233;
        public static int topBar = 2131231235;
        public static int tvCartItemName = 2131231246;
        public static int tvCartItemPrice = 2131231247;
        public static int tvCartItemQty = 2131231248;
        public static int tvDescription = 2131231249;
        public static int tvDetailBrand = 2131231250;
        public static int tvDetailCategory = 2131231251;
        public static int tvDetailDesc = 2131231252;
        public static int tvDetailMRP = 2131231253;
        public static int tvDetailName = 2131231254;
        public static int tvDetailPrice = 2131231255;
        public static int tvDiscount = 2131231256;
        public static int tvLogo = 2131231257;
        public static int tvMrp = 2131231258;
        public static int tvName = 2131231259;
        public static int tvPlaceholder = 2131231260;
        public static int tvPrice = 2131231261;
        public static int tvProductQty = 2131231262;
        public static int tvTotalAmount = 2131231263;
        public static int tvWelcome = 2131231264;
    }

    public static final class layout {
        private layout() {}

        public static int activity_add_product = 2131427356;
        public static int activity_cart = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_product_detail = 2131427360;
        public static int cart_item_row = 2131427361;
        public static int product_item = 2131427435;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
        public static int gcm_defaultSenderId = 2131755078;
        public static int google_api_key = 2131755079;
        public static int google_app_id = 2131755080;
        public static int google_crash_reporting_api_key = 2131755081;
        public static int google_storage_bucket = 2131755082;
        public static int project_id = 2131755191;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_SRTOIL = 2131820664;
        public static int Theme_SRTOIL = 2131821170;
        public static int WindowAnimations = 2131821661;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
    }
}
