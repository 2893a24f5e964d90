/*
 * Company reference parsed from JSON and passed between components as a Parcelable, carried inside
 * User.
 */
package com.velmemex.revolution.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Company implements Parcelable {

  public String externalId;
  public String name;

  public Company() {

  }

  public Company(JSONObject jsonObject) throws JSONException {
    this();
    // getString throws JSONException when id is absent, while optString leaves name as an empty
    // string.
    externalId = jsonObject.getString("id");
    name = jsonObject.optString("denumire");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The Parcel constructor reads the fields back in this same order; changing one side alone
    // would swap the values.
    parcel.writeString(this.externalId);
    parcel.writeString(this.name);
  }

  protected Company(Parcel in) {
    externalId = in.readString();
    name = in.readString();
  }

  public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
    @Override
    public Company createFromParcel(Parcel source) {
      return new Company(source);
    }

    @Override
    public Company[] newArray(int size) {
      return new Company[size];
    }
  };
}
