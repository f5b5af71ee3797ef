/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.oblato.monsterstrike.firebase;

public class FirebaseInstanceIDService {

}
