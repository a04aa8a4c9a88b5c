/*
 * Declares a class with an empty body: no fields, no methods.
 */
package ru.prirevex.android.bean;

public class DynamicsInfo {

}
