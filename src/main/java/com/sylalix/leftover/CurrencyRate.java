package com.sylalix.leftover;

/**
 * One entry of the daily exchange-rate feed: a currency code and its rate against the euro, both
 * kept as the strings the feed gives.
 */
public class CurrencyRate {
    private String currency;
    private String rate;

    public CurrencyRate(String currency, String rate) {
        this.currency = currency;
        this.rate = rate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return currency + " " + rate;
    }
}
