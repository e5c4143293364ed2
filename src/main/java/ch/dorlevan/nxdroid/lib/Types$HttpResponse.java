package ch.dorlevan.nxdroid.lib;

public enum Types$HttpResponse {
    /**
     * Constants are not in numeric order (464 is declared before 442), so ordinal comparisons do
     * not follow status codes. A code added here also needs its own case in fromCode.
     */
    ResponseUnknown(0), ResponseOk(200), ResponseInvalidRequest(400), ResponseUnauthorized(
                    401), ResponseNotFound(404), ResponseAlreadyRegistered(406), ResponseInvalidXml(
									427), ResponseInvalidInstallId(436), ResponseTooManyRegisteredUsers(
									440), ResponseUserProfileIncompatiblity(464), ResponseMissingMessages(
									442), ResponseInvalidAccessToCompany(445), ResponseUserBlacklisted(
									447), ResponseUnsupportedDevice(480), ResponseUnsupportedOperator(
									481), ResponseInternalServerException(500), ResponseServerNotAvailable(
									502), ResponseServerTemporarilyUnavailable(503);

    private final int statusCode;

    Types$HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Maps a numeric status back to its constant. Any code not listed, including negative ones,
     * yields ResponseUnknown, the same as 0. Example: fromCode(404) gives ResponseNotFound, while
     * fromCode(418) gives ResponseUnknown.
     */
    static Types$HttpResponse fromCode(int statusCode) { // includes static reverse
        // mapping!
        Types$HttpResponse ret;
        switch (statusCode) {
        case 0:
            ret = ResponseUnknown;
            break;
        case 200:
            ret = ResponseOk;
            break;
        case 400:
            ret = ResponseInvalidRequest;
            break;
        case 401:
            ret = ResponseUnauthorized;
            break;
        case 404:
            ret = ResponseNotFound;
            break;
        case 406:
            ret = ResponseAlreadyRegistered;
            break;
        case 427:
            ret = ResponseInvalidXml;
            break;
        case 436:
            ret = ResponseInvalidInstallId;
            break;
        case 440:
            ret = ResponseTooManyRegisteredUsers;
            break;
        case 442:
            ret = ResponseMissingMessages;
            break;
        case 445:
            ret = ResponseInvalidAccessToCompany;
            break;
        case 447:
            ret = ResponseUserBlacklisted;
            break;
        case 464:
            ret = ResponseUserProfileIncompatiblity;
            break;
        case 480:
            ret = ResponseUnsupportedDevice;
            break;
        case 481:
            ret = ResponseUnsupportedOperator;
            break;
        case 500:
            ret = ResponseInternalServerException;
            break;
        case 502:
            ret = ResponseServerNotAvailable;
            break;
        case 503:
            ret = ResponseServerTemporarilyUnavailable;
            break;
        default:
            ret = ResponseUnknown;
        }
        return ret;
    }
}
