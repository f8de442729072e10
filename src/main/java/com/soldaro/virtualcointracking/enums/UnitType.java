/*
 * Names the two kinds of unit a value can be given in: percent or fiat.
 */
package com.soldaro.virtualcointracking.enums;

public enum UnitType {
    PERCENT,
    FIAT
}
