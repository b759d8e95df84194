/*
 * Holds the two language labels shown in one list row.
 */
package org.telegram.translateme;

public class SupportLanguage
{
    String lang1;
    String lang2;
}
