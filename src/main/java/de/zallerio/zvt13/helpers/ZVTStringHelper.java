package de.zallerio.zvt13.helpers;

/**
 * Wird von ZVT13 angelegt; bisher ohne eigene Funktionen.
 */
public class ZVTStringHelper {

}
