package com.velmemex.revolution.model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Counters start at zero; the JSON path reads them with optInt, so values beyond int range can't
 * be represented.
 */
public class MechanicalMeters {

  public BigInteger in;
  public BigInteger out;

  public MechanicalMeters() {
    in = BigInteger.valueOf(0);
    out = BigInteger.valueOf(0);
  }

  public MechanicalMeters(JSONObject jsonObject) {
    in = BigInteger.valueOf(jsonObject.optInt("in", 0));
    out = BigInteger.valueOf(jsonObject.optInt("out", 0));
  }
}
