/*
 * Declares an empty class with no fields, methods or companion object.
 */
package unnamed

class MetaDataUtil {

}
