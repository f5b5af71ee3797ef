/*
 * Describes why a movie ad failed to load or play, using one of a fixed set of error types. Each
 * instance is built once through one of its two constructors. The constructor copies the numeric
 * code from the chosen type and picks a fixed English message for it. It also stores an optional
 * list of ad network errors, which callers read later through the getter. No value changes after
 * construction.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * A class representing an error of a movie ad.
 *
 * @property errorType The type of error that occurred.
 * @property adNetworkErrors The list of AdNetworkError objects related to the error.
 * @property errorCode The error code associated with the error.
 * @property errorMessage The error message associated with the error.
 */
class CytazoMovieError {
    /**
     * The list of possible error types for movie ads.
     *
     * @param code The error code associated with the error.
     */
    enum class MovieErrorType(val code: Int) {
        // Load Error
        OUT_OF_STOCK(100),
        NO_AD_NETWORK(101),
        INVALID_APP_ID(102),
        NETWORK_DISCONNECT(103),
        API_REQUEST_FAILURE(104),
        ALREADY_LOADING(105),
        EXCEED_FREQUENCY(106),
        SHORT_INTERVAL(107),

        // Play Error
        AD_NOT_READY(1000),
        ALREADY_PLAYING(1001),
        INTERNAL_ERROR(1002),
    }

    /**
     * Sets every property from two inputs. For example, ALREADY_LOADING gives errorCode 105 and
     * the "already in progress" message. The network error list is stored without any check, and
     * null is allowed.
     */
    constructor(errorType: MovieErrorType, adNetworkErrors: List<AdNetworkError>?) {
        this.errorType = errorType
        this.adNetworkErrors = adNetworkErrors
        errorCode = errorType.code
        errorMessage = buildErrorMessage(errorType)
    }

    /**
     * Passes null for the network errors, so getAdNetworkErrorList returns null for errors built
     * this way.
     */
    constructor(errorType: MovieErrorType) : this(errorType, null)

    /**
     * The when has no else branch and covers every enum constant, so adding a new type fails to
     * compile until it gets a message here.
     */
    private fun buildErrorMessage(errorType: MovieErrorType): String {
        return when (errorType) {
            // Each message has a summary line, then a blank line, then hint lines that start with
            // a dash.
            MovieErrorType.OUT_OF_STOCK -> {
                "Ad request failed due to no inventory returned from the ADNW.\n\n" +
                        "- Please refer to the manual:" +
                        " https://docs.example/sdk-android/wiki/${
                            "\u5E83\u544A\u53D6\u5F97\u306B\u5931\u6557\u3059\u308B\u5834\u5408"
                        }\n" + "- Ask the Cytazo team to check the inventory status.\n" +
                        "- Implement a retry mechanism with a delay."
            }

            MovieErrorType.NO_AD_NETWORK -> {
                "No available ADNW was configured for delivery.\n\n" +
                        "- Please refer to the manual:" +
                        " https://docs.example/sdk-android/wiki/${
                            "\u5E83\u544A\u53D6\u5F97\u306B\u5931\u6557\u3059\u308B\u5834\u5408"
                        }"
            }

            MovieErrorType.INVALID_APP_ID -> {
                "Invalid App ID.\n\n" + "- Please check your implementation."
            }

            MovieErrorType.NETWORK_DISCONNECT -> {
                "Network connection is not available.\n\n" + "- Please check your network connection."
            }

            MovieErrorType.API_REQUEST_FAILURE -> {
                "Failed to fetch delivery configuration.\n\n" + "- Please check the network connection on the device."
            }

            MovieErrorType.ALREADY_LOADING -> {
                "Ad loading is already in progress.\n\n" + "- Please check your implementation to ensure that a new load is triggered only after the success or failure callback is received."
            }

            MovieErrorType.EXCEED_FREQUENCY -> {
                "AppOpenAd frequency has been exceeded.\n\n" + "- Please try again after some time."
            }

            MovieErrorType.SHORT_INTERVAL -> {
                "AppOpenAd interval has not been reached.\n\n" + "- Please try again after some time."
            }

            MovieErrorType.AD_NOT_READY -> {
                "Ad is not ready.\n\n" + "- Please play it after it is ready."
            }

            MovieErrorType.ALREADY_PLAYING -> {
                "Ad playing is already in progress.\n\n" + "- Please play the ad, it is not currently playing."
            }

            // This message points to the network error list, which is null when the
            // single-argument constructor was used.
            MovieErrorType.INTERNAL_ERROR -> {
                "Internal error occurred.\n\n" + "- Please check AdNetworkError for more information."
            }
        }
    }

    val errorType: MovieErrorType

    /**
     * The backing field is private, so this is the only way to read the list; it returns null when
     * none was given.
     */
    fun getAdNetworkErrorList(): List<AdNetworkError>? {
        return adNetworkErrors
    }

    private val adNetworkErrors: List<AdNetworkError>?

    val errorCode: Int

    /**
     * The empty initial value is replaced in the constructor, and the private setter keeps outside
     * code from changing the message.
     */
    var errorMessage: String = ""
        private set
}
