/*
 * Roulette record attached to a Machine, parsed leniently from JSON and carried inside the
 * Machine's Parcel. equals and hashCode cover all seven fields, so two objects built from the same
 * JSON compare equal, and formatName builds the display label from name and localId.
 */
package com.velmemex.revolution.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONObject;

public class Roulette implements Parcelable {

  public String locationId;
  public String clientId;
  public long localId;
  public String name;
  public String serial;
  public String inventoryNumber;
  public String manufacturer;

  public Roulette() {

  }

  public Roulette(JSONObject jsonObject) {
    this();
    locationId = jsonObject.optString("id_sala");
    clientId = jsonObject.optString("id_client");
    localId = jsonObject.optLong("id_local");
    name = jsonObject.optString("name");
    serial = jsonObject.optString("serial");
    inventoryNumber = jsonObject.optString("numar_inventar");
    manufacturer = jsonObject.optString("producator");
  }

  /**
   * Name Wheel with localId 3 gives "Wheel 3"; an empty or null name gives "3", since the space is
   * added only after existing text.
   */
  public String formatName() {
    StringBuilder name = new StringBuilder();
    if (!TextUtils.isEmpty(this.name)) {
      name.append(this.name);
    }
    if (name.length() > 0) {
      name.append(" ");
    }
    name.append(localId);
    return name.toString();
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects always share a hash.
    return Objects.hash(locationId, clientId, localId, name, serial, inventoryNumber, manufacturer);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Roulette roulette = (Roulette) o;
    // localId is boxed to Long for Objects.equals, which then compares the numeric values.
    return Objects.equals(locationId, roulette.locationId) && Objects.equals(clientId, roulette.clientId) && Objects.equals(localId, roulette.localId) && Objects.equals(name, roulette.name) && Objects.equals(serial, roulette.serial) && Objects.equals(inventoryNumber, roulette.inventoryNumber) && Objects.equals(manufacturer, roulette.manufacturer);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order must match the Parcel constructor below, which Machine reaches through writeParcelable
    // and readParcelable.
    dest.writeString(this.locationId);
    dest.writeString(this.clientId);
    dest.writeLong(this.localId);
    dest.writeString(this.name);
    dest.writeString(this.serial);
    dest.writeString(this.inventoryNumber);
    dest.writeString(this.manufacturer);
  }

  protected Roulette(Parcel in) {
    this.locationId = in.readString();
    this.clientId = in.readString();
    this.localId = in.readLong();
    this.name = in.readString();
    this.serial = in.readString();
    this.inventoryNumber = in.readString();
    this.manufacturer = in.readString();
  }

  public static final Parcelable.Creator<Roulette> CREATOR = new Parcelable.Creator<Roulette>() {
    @Override
    public Roulette createFromParcel(Parcel source) {
      return new Roulette(source);
    }

    @Override
    public Roulette[] newArray(int size) {
      return new Roulette[size];
    }
  };
}
