package com.google.android.gms.location.places;

public final class R {

    public static final class color {
        public static final int place_autocomplete_prediction_primary_text = 2131034310;
        public static final int place_autocomplete_prediction_primary_text_highlight = 2131034311;
        public static final int place_autocomplete_prediction_secondary_text = 2131034312;
        public static final int place_autocomplete_search_hint = 2131034313;
        public static final int place_autocomplete_search_text = 2131034314;
        public static final int place_autocomplete_separator = 2131034315;

        private color() {
        }
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 2131100698;
        public static final int place_autocomplete_powered_by_google_height = 2131100699;
        public static final int place_autocomplete_powered_by_google_start = 2131100700;
        public static final int place_autocomplete_prediction_height = 2131100701;
        public static final int place_autocomplete_prediction_horizontal_margin = 2131100702;
        public static final int place_autocomplete_prediction_primary_text = 2131100703;
        public static final int place_autocomplete_prediction_secondary_text = 2131100704;
        public static final int place_autocomplete_progress_horizontal_margin = 2131100705;
        public static final int place_autocomplete_progress_size = 2131100706;
        public static final int place_autocomplete_separator_start = 2131100707;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int places_ic_clear = 2131165773;
        public static final int places_ic_search = 2131165774;
        public static final int powered_by_google_dark = 2131165775;
        public static final int powered_by_google_light = 2131165776;

        private drawable() {
        }
    }

    public static final class id {
        public static final int place_autocomplete_clear_button = 2131231528;
        public static final int place_autocomplete_powered_by_google = 2131231529;
        public static final int place_autocomplete_prediction_primary_text = 2131231530;
        public static final int place_autocomplete_prediction_secondary_text = 2131231531;
        public static final int place_autocomplete_progress = 2131231532;
        public static final int place_autocomplete_search_button = 2131231533;
        public static final int place_autocomplete_search_input = 2131231534;
        public static final int place_autocomplete_separator = 2131231535;

        private id() {
        }
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 2131427497;
        public static final int place_autocomplete_item_powered_by_google = 2131427498;
        public static final int place_autocomplete_item_prediction = 2131427499;
        public static final int place_autocomplete_progress = 2131427500;

        private layout() {
        }
    }

    public static final class string {
        public static final int place_autocomplete_clear_button = 2131755351;
        public static final int place_autocomplete_search_hint = 2131755352;

        private string() {
        }
    }

    private R() {
    }
}
