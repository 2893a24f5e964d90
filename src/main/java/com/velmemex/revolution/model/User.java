/*
 * The signed-in user, built from the login JSON, stored by SessionManager as Gson JSON and passed
 * between screens as a Parcelable with its Company nested.
 */
package com.velmemex.revolution.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

  public String externalId;
  public Company company;
  public String name;
  public String status;

  public User() {
    // company is non-null after this constructor, so the JSON constructor can set
    // company.externalId directly.
    company = new Company();
  }

  public User(JSONObject jsonObject) throws JSONException {
    this();
    // id, status and acl are required and throw JSONException when missing, while a missing name
    // becomes an empty string.
    externalId = jsonObject.getString("id");
    name = jsonObject.optString("name");
    status = jsonObject.getString("status");
    JSONArray jsonArray = jsonObject.getJSONArray("acl");
    // Only the first acl entry's company_id is used; an empty array leaves company.externalId
    // null.
    if (jsonArray != null && jsonArray.length() > 0) {
      company.externalId = jsonArray.getJSONObject(0).getString("company_id");
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.externalId);
    // Company is written nested here and read back in the same position with its own class loader.
    parcel.writeParcelable(this.company, flags);
    parcel.writeString(this.name);
    parcel.writeString(this.status);
  }

  protected User(Parcel in) {
    externalId = in.readString();
    company = in.readParcelable(Company.class.getClassLoader());
    name = in.readString();
    status = in.readString();
  }

  public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
    @Override
    public User createFromParcel(Parcel source) {
      return new User(source);
    }

    @Override
    public User[] newArray(int size) {
      return new User[size];
    }
  };
}
