package com.evroren.celcoin.Fragments;

/**
 * One referral lead of the period summary, mapped by Gson from the "leads" array: the person
 * referred, the lead's status, its bonus and date.
 */
class Indicacao {
    private String name;
    private String status;
    private String bonus;
    private String date;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getBonus() {
        return bonus;
    }

    public String getDate() {
        return date;
    }
}
