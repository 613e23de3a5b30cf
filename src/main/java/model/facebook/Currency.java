/*
 * Plain holder for exchange-rate floats, a currency string and an offset.
 */
package model.facebook;

public class Currency {
    public float usdExchange;
    public float usdExchangeInvers;
    public String userCurrency;
    public int currencyOffset;
}
