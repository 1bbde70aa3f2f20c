/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.drateto.variable.object;

public class ServerInfo {
}
