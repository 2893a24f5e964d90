/*
 * Slot machine record built from JSON and passed between screens as a Parcelable. The JSON
 * constructor reads most fields leniently with defaults, and separately tolerates a bad last
 * online date or a missing roulette object. The format methods turn number and manufacturer into
 * display text, using resource strings for the slot format and the not-available label.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.velmemex.revolution.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velmemex.revolution.R;
import com.velmemex.revolution.utils.DateHelper;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONObject;

public class Machine implements Parcelable {

  public String locationId;
  public String clientId;
  public long localId;
  public String number;
  public String series;
  public String inventoryNumber;
  public String manufacturer;
  public String gameType;
  public String sasType;
  public boolean isOnline;
  public Date lastOnlineDate;
  public double denomination;
  public BigDecimal maxBet;
  public Roulette roulette;
  public BigDecimal lastBet;
  public MechanicalMeters mechanicalMeters;

  public Machine() {
    // The JSON constructor overwrites this zero, and the Parcel constructor reads maxBet without
    // calling this().
    maxBet = BigDecimal.ZERO;
  }

  public Machine(JSONObject jsonObject) {
    this();
    locationId = jsonObject.optString("id_sala");
    clientId = jsonObject.optString("id_client");
    localId = jsonObject.optLong("id_local");
    number = jsonObject.optString("numar");
    series = jsonObject.optString("serie");
    inventoryNumber = jsonObject.optString("numar_inventar");
    manufacturer = jsonObject.optString("producator");
    gameType = jsonObject.optString("tip_joc");
    sasType = jsonObject.optString("tip_sas");
    isOnline = jsonObject.optBoolean("is_online");

    try {
      // A missing or unparseable date leaves lastOnlineDate null; the exception is printed and
      // parsing continues.
      lastOnlineDate = DateHelper.parseMongoDate(jsonObject.getString("last_online_date"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // A missing roulette object leaves roulette null, which is what makes isRouletteSlot return
      // false.
      roulette = new Roulette(jsonObject.getJSONObject("roulette"));
    } catch (Exception e) {
    }

    // optDouble without a fallback gives NaN when denominare is missing, unlike the zero fallback
    // used for the two bets below.
    denomination = jsonObject.optDouble("denominare");
    maxBet = BigDecimal.valueOf(jsonObject.optDouble("max_bet", 0));
    lastBet = BigDecimal.valueOf(jsonObject.optDouble("last_bet", 0));

    // Meters are always a fresh zeroed object, not read from JSON; writeToParcel skips them, so a
    // Machine rebuilt from a Parcel has mechanicalMeters null.
    mechanicalMeters = new MechanicalMeters();
  }

  public String formatMachineNumber(Context context) {
    if (!TextUtils.isEmpty(number)) {
      // With number 12 the format_slot string is filled with 12; an empty or null number gives the
      // n_a_label text instead.
      return String.format(context.getString(R.string.format_slot), number);
    } else {
      return context.getString(R.string.n_a_label);
    }
  }

  public String formatProducer(Context context) {
    if (!TextUtils.isEmpty(manufacturer)) {
      return manufacturer;
    } else {
      return context.getString(R.string.n_a_label);
    }
  }

  /**
   * Number 7 and manufacturer M give the slot text for 7 followed by ", M"; with no manufacturer
   * the ", " stays at the end, and with neither the result is empty.
   */
  public String formatShortDescription(Context context) {
    StringBuilder shortDescription = new StringBuilder();
    if (!TextUtils.isEmpty(number)) {
      shortDescription.append(String.format(context.getString(R.string.format_slot), number));
      shortDescription.append(", ");
    }
    if (!TextUtils.isEmpty(manufacturer)) {
      shortDescription.append(manufacturer);
    }
    return shortDescription.toString();
  }

  public String formatRouletteSlotName() {
    // Manufacturer M and number 5 give "M 5"; an empty manufacturer gives just "5", and a null
    // number is appended as the text null.
    StringBuilder name = new StringBuilder();
    if (!TextUtils.isEmpty(manufacturer)) {
      name.append(manufacturer);
    }
    if (name.length() > 0) {
      name.append(" ");
    }
    name.append(number);
    return name.toString();
  }

  public boolean isRouletteSlot() {
    return roulette != null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.locationId);
    dest.writeString(this.clientId);
    dest.writeLong(this.localId);
    dest.writeString(this.number);
    dest.writeString(this.series);
    dest.writeString(this.inventoryNumber);
    dest.writeString(this.manufacturer);
    dest.writeString(this.gameType);
    dest.writeString(this.sasType);
    dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
    // -1 marks a null date, and the Parcel constructor turns -1 back into null.
    dest.writeLong(this.lastOnlineDate != null ? this.lastOnlineDate.getTime() : -1);
    dest.writeDouble(this.denomination);
    // BigDecimal is written as a Serializable and cast back when read.
    dest.writeSerializable(this.maxBet);
    // writeParcelable accepts null, so a machine without roulette comes back with roulette still
    // null; reading uses Roulette's class loader.
    dest.writeParcelable(this.roulette, flags);
    dest.writeSerializable(this.lastBet);
  }

  protected Machine(Parcel in) {
    this.locationId = in.readString();
    this.clientId = in.readString();
    this.localId = in.readLong();
    this.number = in.readString();
    this.series = in.readString();
    this.inventoryNumber = in.readString();
    this.manufacturer = in.readString();
    this.gameType = in.readString();
    this.sasType = in.readString();
    this.isOnline = in.readByte() != 0;
    long tmpLastOnlineDate = in.readLong();
    this.lastOnlineDate = (tmpLastOnlineDate == -1) ? null : new Date(tmpLastOnlineDate);
    this.denomination = in.readDouble();
    this.maxBet = (BigDecimal) in.readSerializable();
    this.roulette = in.readParcelable(Roulette.class.getClassLoader());
    this.lastBet = (BigDecimal) in.readSerializable();
  }

  public static final Parcelable.Creator<Machine> CREATOR = new Parcelable.Creator<Machine>() {
    @Override
    public Machine createFromParcel(Parcel source) {
      return new Machine(source);
    }

    @Override
    public Machine[] newArray(int size) {
      return new Machine[size];
    }
  };
}
