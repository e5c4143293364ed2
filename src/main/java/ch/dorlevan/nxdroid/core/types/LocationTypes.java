/*
 * Groups two location enums: one for where a fix came from and one for the provider. Each has an
 * integer encoding, a decoder and a display name. Both decoders turn null into unknown and any
 * unmatched code into other. The encoders give other and unknown one shared code, so unknown
 * encodes and then decodes as other.
 */
package ch.dorlevan.nxdroid.core.types;

/**
 * LocationProvider, LocationSource.
 * 
 * 
 */
public final class LocationTypes {

  /**
   * location source supplier.
   */
  public enum LocationSource {
    /**
     * Codes are 0 to 3 for the first four constants, while other and unknown share 99.
     */
    none,
    gps,
    network,
    network_gps, 
    other,
    unknown;
    
    /**
     * toCode.
     * @param obj obj
     * @return int
     */
    public static int toCode(final LocationSource obj) {
      int result;
      LocationSource tempObj = obj;
      // A null source is treated as unknown, so it encodes as 99 rather than failing in the
      // switch.
      if (tempObj == null) {
        tempObj = unknown;
      }
      switch (tempObj) {
        case none:
          result = 0;
          break;
        case gps:
          result = 1;
          break;
        case network:
          result = 2;
          break;
        case network_gps:
          result = 3;
          break;
        default:
          result = 99;
      }
      return result;
    }

    /**
     * Unmarshall int to LocationSource.
     * @param value int
     * @return LocationSource
     */
    public static LocationSource fromCode(final Integer value) {
      LocationSource result;
      if (value == null) {
        result = LocationSource.unknown;
      } else {
        switch (value) {
          case 0:
            result = LocationSource.none;
            break;
          case 1:
            result = LocationSource.gps;
            break;
          case 2:
            result = LocationSource.network;
            break;
          case 3:
            result = LocationSource.network_gps;
            break;
          default:
            // Any unmatched code gives other, including the 99 that unknown encodes to. Only a
            // null input yields unknown.
            result = LocationSource.other;
        }
      }
      return result;
    }

    @Override
    public final String toString() {
      String result = "";
      switch (this) {
        case none:
          result = "none";
          break;
        case gps:
          result = "gps";
          break;
        case network:
          result = "network";
          break;
        case network_gps:
          // Uses a slash rather than the underscore of the constant name. Unknown falls to the
          // default and prints as an empty string.
          result = "network/gps";
          break;
        case other:
          result = "other";
          break;
        default:
          result = "";
      }
      return result;
    }

  };

  /**
   * LocationProvider. Android sources.
   */
  public enum LocationProvider {
    /**
     * Codes are 0 for none and the single bits 1, 2, 4 and 8 for gps, network, user and fused.
     * Other and unknown share 255.
     */
    none,
    gps,
    network,
    user,
    fused,
    other,
    unknown;

    /**
     * toCode.
     * @param locationProvider locationProvider
     * @return int
     */
    public static int toCode(final LocationProvider locationProvider) {
      // Starting at 0 makes a null provider encode exactly like none, because the switch is
      // skipped.
      int result = 0;
      if (locationProvider != null) {
        switch (locationProvider) {
          case none:
            result = 0;
            break;
          case gps:
            result = 1;
            break;
          case network:
            result = 2;
            break;
          case user:
            result = 4;
            break;
          case fused:
            result = 8;
            break;
          default:
            result = 255;
        }
      }
      return result;
    }


    /**
     * fromCode.
     * @param value int
     * @return LocationProvider
     */
    public static LocationProvider fromCode(final Integer value) {
      LocationProvider result;
      if (value == null) {
        result = LocationProvider.unknown;
      } else {
        switch (value) {
          case 0:
            result = LocationProvider.none;
            break;
          case 1:
            result = LocationProvider.gps;
            break;
          case 2:
            result = LocationProvider.network;
            break;
          case 4:
            result = LocationProvider.user;
            break;
          case 8:
            result = LocationProvider.fused;
            break;
          default:
            // Unmatched codes, such as 3 or the 255 written for unknown, give other.
            result = LocationProvider.other;
        }
      }
      return result;
    }
    
    public static LocationProvider fromString(String value) {
      LocationProvider result;
      // Null maps to none here, unlike fromCode, where null maps to unknown. Only "gps", "network"
      // and "fused" are recognised, ignoring case. So "GPS" gives gps, while "user" or "none" give
      // other.
      if (value == null) {
        result = LocationProvider.none;
      } else {
        if (value.equalsIgnoreCase("gps")) {
          result = LocationProvider.gps;
        }else if (value.equalsIgnoreCase("network")) {
          result = LocationProvider.network;
        }else if (value.equalsIgnoreCase("fused")) {
          result = LocationProvider.fused;
        }else {
          result = LocationProvider.other;
        }
      }
      return result;
    }
    
    @Override
    public final String toString() {
      String result = "";
      switch (this) {
        case none:
          result = "none";
          break;
        case gps:
          result = "gps";
          break;
        case network:
          result = "network";
          break;
        case user:
          result = "user";
          break;
        case fused:
          result = "fused";
          break;
        case other:
          result = "other";
          break;
        default:
          // Only unknown reaches this default, and it prints as an empty string.
          result = "";
      }
      return result;
    }

  };

  };
