package com.pelnedor.ohar;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int ic_launcher_background = 2131034219;

    public static int purple_200 = 2131034854;

    public static int purple_500 = 2131034855;

    public static int purple_700 = 2131034856;

    public static int teal_200 = 2131034869;

    public static int teal_700 = 2131034870;

    public static int white = 2131034875;

    private color() {}
  }

  public static final class dimen {
    public static int fab_margin = 2131099792;

    private dimen() {}
  }

  public static final class drawable {
    public static int auth_login = 2131165304;

    public static int ic_launcher_background = 2131165351;

    public static int ic_launcher_foreground = 2131165352;

    public static int lves_logo = 2131165361;

    public static int telegram_channel = 2131165435;

    public static int telegram_chat = 2131165436;

    public static int telegram_fixbot = 2131165437;

    private drawable() {}
  }

  public static final class id {
    public static int injectorDetailsActivity = 2131230954;

    public static int injectorsNumbersActivity = 2131230955;

    public static int main = 2131230978;

    public static int mainActivity = 2131230979;

    public static int nav_graph = 2131231040;

    public static int producerActivity = 2131231096;

    private id() {}
  }

  public static final class layout {
    public static int activity_image_view = 2131427356;

    public static int activity_injector_details = 2131427357;

    public static int activity_injectors_numbers = 2131427358;

    public static int activity_producer = 2131427359;

    public static int activity_spare_parts = 2131427360;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;

    private mipmap() {}
  }

  public static final class navigation {
    public static int nav_graph = 2131623936;

    private navigation() {}
  }

  public static final class string {
    public static int app_name = 2131755036;

    public static int app_tagline = 2131755037;

    public static int authorization_authorized_user = 2131755039;

    public static int authorization_back_content_description = 2131755040;

    public static int authorization_balance_label = 2131755041;

    public static int authorization_balance_unavailable = 2131755042;

    public static int authorization_change_phone = 2131755043;

    public static int authorization_channel_max = 2131755044;

    public static int authorization_channel_telegram = 2131755045;

    public static int authorization_code_checking = 2131755046;

    public static int authorization_code_error = 2131755047;

    public static int authorization_code_invalid = 2131755048;

    public static int authorization_code_submit = 2131755049;

    public static int authorization_code_subtitle = 2131755050;

    public static int authorization_code_title = 2131755051;

    public static int authorization_expired_cancel = 2131755052;

    public static int authorization_expired_confirm = 2131755053;

    public static int authorization_expired_message = 2131755054;

    public static int authorization_expired_title = 2131755055;

    public static int authorization_logout_cancel = 2131755056;

    public static int authorization_logout_confirm = 2131755057;

    public static int authorization_logout_message = 2131755058;

    public static int authorization_logout_title = 2131755059;

    public static int authorization_phone_and_channel_label = 2131755060;

    public static int authorization_phone_auth_title = 2131755061;

    public static int authorization_phone_label = 2131755062;

    public static int authorization_phone_placeholder = 2131755063;

    public static int authorization_phone_required = 2131755064;

    public static int authorization_program_name = 2131755065;

    public static int authorization_request_conflict = 2131755066;

    public static int authorization_request_error = 2131755067;

    public static int authorization_request_in_progress = 2131755068;

    public static int authorization_request_network_error = 2131755069;

    public static int authorization_request_not_found = 2131755070;

    public static int authorization_request_password = 2131755071;

    public static int authorization_request_toast = 2131755072;

    public static int authorization_request_unknown_error = 2131755073;

    public static int authorization_success = 2131755074;

    public static int authorization_terms_link = 2131755075;

    public static int authorization_terms_prefix = 2131755076;

    public static int authorization_terms_unavailable = 2131755077;

    public static int authorization_title = 2131755078;

    public static int feature_in_development = 2131755125;

    public static int injectors_title = 2131755130;

    public static int max_bot_label = 2131755226;

    public static int max_chat_label = 2131755227;

    public static int oscillograms_title = 2131755296;

    public static int pinouts_title = 2131755302;

    public static int telegram_bot_label = 2131755315;

    public static int telegram_channel_label = 2131755316;

    public static int telegram_chat_label = 2131755317;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_Ohar = 2131820664;

    public static int Theme_Ohar = 2131821173;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;

    public static int network_security_config = 2131951618;

    private xml() {}
  }
}
