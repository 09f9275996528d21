package com.ellavel.user.menu.languagesetting.model

/**
 * One language row: its name, its code, and select_image "1" for the chosen row, "0" for the rest.
 */
class languagePojo {
    var language_name: String = ""
    var language_code: String = ""
    var select_image: String = ""
}
