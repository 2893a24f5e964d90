package com.velmemex.revolution.model;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * The JSON constructor reads nothing, so every total remains null.
 */
public class MachineMeters {

  public BigDecimal totalGames;
  public BigDecimal totalBet;
  public BigDecimal totalWin;
  public BigDecimal totalDrop;
  public BigDecimal totalHandPay;
  public BigDecimal currentCredits;

  public MachineMeters() {

  }

  public MachineMeters(JSONObject jsonObject) {
    this();
  }
}
