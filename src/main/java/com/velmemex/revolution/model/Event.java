/*
 * Event parsed from JSON; id_local and data are required, and any exception from
 * DateHelper.parseMongoDate passes out of the constructor.
 */
package com.velmemex.revolution.model;

import com.velmemex.revolution.utils.DateHelper;

import java.util.Date;

import org.json.JSONObject;

public class Event {

  public String localId;
  public String name;
  public Date date;

  public Event() {

  }

  public Event(JSONObject jsonObject) throws Exception {
    this();
    localId = jsonObject.getString("id_local");
    name = jsonObject.optString("nume");
    date = DateHelper.parseMongoDate(jsonObject.getString("data"));
  }
}
