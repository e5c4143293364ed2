/*
 * Maps each server response code from the NxDroid library to the id of the string resource shown
 * to the user.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import ch.dorlevan.nxdroid.lib.Types;

import it.wind.windnet.R;

public final class HttpResponseMessages {
   /**
    * Returns the resource id boxed as an Integer. A null response throws NullPointerException at
    * the switch, as any Java switch on an enum does.
    */
   public static Integer getMessageResource(Types.HttpResponse response) {
      Integer message;
      switch(response) {
      // A successful response maps to the same plain ok string used for dialog buttons elsewhere.
      case ResponseOk:
         message = R.string.ok;
         break;
      case ResponseUnauthorized:
         message = R.string.error_unauthorized;
         break;
      case ResponseInvalidXml:
         message = R.string.error_invalid_xml;
         break;
      case ResponseInvalidInstallId:
         message = R.string.error_invalid_install_id;
         break;
      case ResponseTooManyRegisteredUsers:
         message = R.string.error_too_many_registered_users;
         break;
      case ResponseUserProfileIncompatiblity:
         message = R.string.error_incomptability_user_profile;
         break;
      case ResponseMissingMessages:
         message = R.string.error_missing_messages;
         break;
      case ResponseInvalidAccessToCompany:
         message = R.string.error_invalid_access_to_company;
         break;
      case ResponseUserBlacklisted:
         message = R.string.error_blacklisted;
         break;
      case ResponseUnsupportedDevice:
         message = R.string.error_unsupported_device;
         break;
      case ResponseUnsupportedOperator:
         message = R.string.error_unsupported_operator;
         break;
      case ResponseServerNotAvailable:
         message = R.string.error_server_not_available;
         break;
      case ResponseServerTemporarilyUnavailable:
         message = R.string.error_server_temporarily_unavailable;
         break;
      case ResponseInvalidRequest:
         message = R.string.error_server_invalid_request;
         break;
      case ResponseNotFound:
         message = R.string.error_server_not_found;
         break;
      case ResponseInternalServerException:
         message = R.string.error_server_internal_server_exception;
         break;
      // ResponseUnknown has its own text and does not share the default message below.
      case ResponseUnknown:
         message = R.string.error_unknown;
         break;
      // Any enum constant not listed above gets the generic error_code text instead of failing.
      default:
         message = R.string.error_code;
         break;
      }

      return message;
   }
}
