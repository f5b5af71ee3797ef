/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package jp.co.oblato.monsterstrike;

public class CrashlyticsHelper
{
}
