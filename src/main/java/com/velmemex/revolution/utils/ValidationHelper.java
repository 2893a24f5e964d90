package com.velmemex.revolution.utils;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.velmemex.revolution.config.Config;

import java.util.ArrayList;

/**
 * Form checks: the list of mandatory fields and the username and password rules.
 */
public class ValidationHelper {

  /**
   * An empty list of mandatory fields, reusing the given one when there is one.
   */
  public static ArrayList<MaterialEditText> initMandatoryFormFields(ArrayList<MaterialEditText> fields) {
    if (fields == null) {
      return new ArrayList<>();
    }
    // Clears the caller's list in place, so anyone else holding it sees it empty.
    fields.clear();
    return fields;
  }

  /**
   * Runs the validators of every field, so each invalid one shows its error, and tells whether all
   * passed.
   */
  public static boolean validateMandatoryFields(ArrayList<MaterialEditText> fields) {
    boolean valid = true;
    // fields must not be null; an empty list counts as valid.
    for (MaterialEditText field : fields) {
      if (!field.validate()) {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * At least Config.USERNAME_MIN_LENGTH characters, leading and trailing spaces not counted, since
   * the login sends the trimmed text.
   */
  public static boolean checkUsernameInput(String username) {
    // With a minimum of 3, "  ab  " fails because only "ab" is counted.
    return username != null && username.trim().length() >= Config.USERNAME_MIN_LENGTH;
  }

  /**
   * At least Config.PASSWORD_MIN_LENGTH characters (Config's value, not BaseConfig's), leading and
   * trailing spaces not counted.
   */
  public static boolean checkPassword(String password) {
    return password != null && password.trim().length() >= Config.PASSWORD_MIN_LENGTH;
  }

}
