/*
 * Describes radio access technologies and converts them between several forms: Android
 * TelephonyManager network-type constants, a one-bit-per-type integer mask, display strings and a
 * coarser generation. Each type also carries fixed maximum downlink and uplink rates, with Wifi
 * and Unknown uncapped at Long.MAX_VALUE. None and Unknown both stand for no known technology:
 * matches treats them as equal, and toString prints both as the same empty string. The nested
 * NetworkGeneration groups types into 2G, 3G, 4G or Wifi.
 */
package ch.dorlevan.nxdroid.core.types;

import android.telephony.TelephonyManager;

/**
 * NetworkType.
 * 
 * 
 */
public enum NetworkType {
  Gprs,
  Edge,
  UmtsR99,
  Hsdpa,
  Hsupa,
  HspaPlus,
  Wifi,
  HspaDC,
  Lte,
  None,
  Unknown,
  Idle,
  _1xRTT,
  EvDO;

  /**
   * Convert object to bitmask.
   * @param obj obj
   * @return int
   */
  public static int toBitmask(final NetworkType obj) {
    // bit used for null and for types without an own bit
    int result = 16777216;
    // Every type except None and Unknown gets its own power of two, from 1 (Gprs) to 2048 (EvDO);
    // for example, Lte gives 256 and Idle 512. None gets 0, and Unknown falls to the empty default
    // and keeps the initial value.
    if (obj != null) {
      switch (obj) {
      case Gprs:
        result = 1;
        break;
      case Edge:
        result = 2;
        break;
      case UmtsR99:
        result = 4;
        break;
      case Hsdpa:
        result = 8;
        break;
      case Hsupa:
        result = 16;
        break;
      case HspaPlus:
        result = 32;
        break;
      case Wifi:
        result = 64;
        break;
      case HspaDC:
        result = 128;
        break;
      case Idle:
        result = 512;
        break;
      case Lte:
        result = 256;
        break;
      case _1xRTT:
        result = 1024;
        break;
      case EvDO:
        result = 2048;
        break;
      case None:
        result = 0;
        break;
      default:
        break;
      }
    }
    return result;
  }

  /**
   * Convert legacyType to NetworkType.
   * @param legacyType int
   * @return NetworkType
   */
  public static NetworkType fromLegacyType(final int legacyType) {
    // Several Android constants collapse onto one type. HSDPA, HSUPA and HSPA all give Hsdpa, and
    // the CDMA, EVDO and EHRPD group all give EvDO. As a result this never returns Hsupa, HspaDC,
    // Wifi or Idle. NETWORK_TYPE_UNKNOWN gives Unknown, but any value not listed gives None.
    NetworkType result = Unknown;
    switch (legacyType) {
    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      result = Unknown;
      break;
    case TelephonyManager.NETWORK_TYPE_GPRS:
      result = Gprs;
      break;
    case TelephonyManager.NETWORK_TYPE_EDGE:
      result = Edge;
      break;
    case TelephonyManager.NETWORK_TYPE_UMTS:
      result = UmtsR99;
      break;
    case TelephonyManager.NETWORK_TYPE_HSDPA:
      result = Hsdpa;
      break;
    case TelephonyManager.NETWORK_TYPE_HSUPA:
      result = Hsdpa;
      break;
    case TelephonyManager.NETWORK_TYPE_HSPA:
      result = Hsdpa;
      break;
    case TelephonyManager.NETWORK_TYPE_LTE:
      result = Lte;
      break;
    case TelephonyManager.NETWORK_TYPE_CDMA:
    case TelephonyManager.NETWORK_TYPE_EVDO_0:
    case TelephonyManager.NETWORK_TYPE_EVDO_A:
    case TelephonyManager.NETWORK_TYPE_EVDO_B:
    case TelephonyManager.NETWORK_TYPE_EHRPD:
      result = EvDO;
      break;
    case TelephonyManager.NETWORK_TYPE_HSPAP:
    // The literal 30 is handled alongside NETWORK_TYPE_HSPAP and also gives HspaPlus.
    case 30:
      result = HspaPlus;
      break;
    case TelephonyManager.NETWORK_TYPE_1xRTT:
      result = _1xRTT;
      break;
    default:
      result = None;
    }
    return result;
  }
  
  /**
   * Convert bitmask to NetworkType.
   * @param bitmask int
   * @return NetworkType
   */
  public static NetworkType fromBitmask(final Integer bitmask) {
    NetworkType result;
    // Null decodes to None, the same as the 0 code.
    if (bitmask == null) {
      result = None;
    }
    else {
      // Only exact single-type values match. A combined mask such as 3 (Gprs plus Edge) decodes to
      // Unknown, and so does the 16777216 bit. This makes toBitmask and fromBitmask round-trip
      // every type, with null encoding to the Unknown bit.
      switch (bitmask) {
        case 0:
          result = None;
          break;
        case 1:
          result = Gprs;
          break;
        case 2:
          result = Edge;
          break;
        case 4:
          result = UmtsR99;
          break;
        case 8:
          result = Hsdpa;
          break;
        case 16:
          result = Hsupa;
          break;
        case 32:
          result = HspaPlus;
          break;
        case 256:
          result = Lte;
          break;
        case 1024:
          result = _1xRTT;
          break;
        case 2048:
          result = EvDO;
          break;
        case 64:
          result = Wifi;
          break;
        case 128:
          result = HspaDC;
          break;
        case 512:
          result = Idle;
          break;
        default:
          result = NetworkType.Unknown;
      }
    }
    return result;
  }

  /**
   * getMaxDownlinkBps.
   * @return maximum downlink speed
   */
  public final long getMaxDownlinkBps() {
    // None and Idle hit the empty default and report 0. Wifi and Unknown report Long.MAX_VALUE, so
    // no finite cap applies to them. EvDO and both HSPA+ variants share the 5250000 ceiling.
    long result = 0;
    switch (this) {
      case Gprs:
        result = 21625;
        break;
      case Edge:
        result = 36250;
        break;
      case _1xRTT:
        result = 36250;
        break;
      case UmtsR99:
        result = 48000;
        break;
      case Lte:
        result = 22500000;
        break;
      case EvDO:
        result = 5250000;
        break;
      case HspaDC:
        result = 5250000;
        break;
      case HspaPlus:
        result = 5250000;
        break;
      case Hsdpa:
        result = 1800000;
        break;
      case Hsupa:
        result = 1800000;
        break;
      case Wifi:
        result = Long.MAX_VALUE;
        break;
      case Unknown:
        result = Long.MAX_VALUE;
        break;
      default:
    }
    return result;
  }
  
  /**
   * getMaxUplinkBps.
   * @return maximum uplink speed
   */
  public final long getMaxUplinkBps() {
    // Has the same structure as the downlink table: None and Idle give 0. Every HSPA and EvDO type
    // shares 1437500, so only the downlink rates tell Hsdpa apart from HspaPlus.
    long result = 0;
    switch (this) {
      case Gprs:
        result = 7500;
        break;
      case Edge:
        result = 18750;
        break;
      case _1xRTT:
        result = 18750;
        break;
      case UmtsR99:
        result = 48000;
        break;
      case Lte:
        result = 6500000;
        break;
      case EvDO:
        result = 1437500;
        break;
      case HspaDC:
        result = 1437500;
        break;
      case HspaPlus:
        result = 1437500;
        break;
      case Hsdpa:
        result = 1437500;
        break;
      case Hsupa:
        result = 1437500;
        break;
      case Wifi:
        result = Long.MAX_VALUE;
        break;
      case Unknown:
        result = Long.MAX_VALUE;
        break;
      default:
    }
    return result;
  }

  /**
   * matches NetworkType.
   * @param other other NetworkType
   * @return true, if equals or matching None,Unknown
   */
  public final boolean matches(final NetworkType other) {
    // None and Unknown are interchangeable here, so None.matches(Unknown) is true while
    // Gprs.matches(Edge) is false. A null argument never matches, because this is never null.
    return this == other
        || ((this == None || this == NetworkType.Unknown) && (other == None || other == NetworkType.Unknown));
  }

  @Override
  public final String toString() {
    String result;
    switch (this) {
      case None:
        // None and Unknown both print as empty strings, so the text alone cannot tell them apart.
        result = "";
        break;
      case Gprs:
        result = "gprs";
        break;
      case Edge:
        result = "edge";
        break;
      case UmtsR99:
        result = "umts-r99";
        break;
      case Hsdpa:
        result = "hsdpa";
        break;
      case Hsupa:
        result = "hsupa";
        break;
      case HspaPlus:
        result = "hspa+";
        break;
      case HspaDC:
        result = "hspa+dc";
        break;
      case Wifi:
        result = "wifi";
        break;
      case Lte:
        result = "lte";
        break;
      case _1xRTT:
        result = "1xrtt";
        break;
      case EvDO:
        result = "evdo";
        break;
      case Idle:
        result = "idle";
        break;
      case Unknown:
        result = "";
        break;
      default:
        result = "";
    }
    return result;
  }

  /**
   * NetworkGeneration.
   */
  public enum NetworkGeneration {
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit.
     * toString gives the readable forms "2G", "3G" and "4G".
     */
    _2g,
    _3g,
    _4g,
    Wifi,
    None;

    /**
     * networkGeneration.
     * @param networkType NetworkType
     * @return NetworkGeneration
     */
    public static NetworkGeneration fromNetworkType(final NetworkType networkType) {
      NetworkGeneration result;
      // Null gives None, and so does the default branch, which None and Unknown reach.
      if (networkType == null) {
        result = None;
      }
      else {
        switch (networkType) {
          case Gprs:
            result = _2g;
            break;
          case Edge:
            result = _2g;
            break;
          case UmtsR99:
            result = _3g;
            break;
          case HspaPlus:
            result = _3g;
            break;
          case Hsdpa:
            result = _3g;
            break;
          case Hsupa:
            result = _3g;
            break;
          case HspaDC:
            result = _3g;
            break;
          case Lte:
            result = _4g;
            break;
          case Wifi:
            result = Wifi;
            break;
          // Idle counts as 3G. _1xRTT joins Gprs and Edge as 2G, and EvDO counts as 3G.
          case Idle:
            result = _3g;
            break;
          case _1xRTT:
            result = _2g;
            break;
          case EvDO:
            result = _3g;
            break;
          default:
            result = None;
        }
      }
      return result;
    }

    @Override
    public final String toString() {
      String result = "";
      switch (this) {
        case _2g:
          result = "2G";
          break;
        case _3g:
          result = "3G";
          break;
        case _4g:
          result = "4G";
          break;
        case Wifi:
          result = "Wifi";
          break;
        case None:
          result = "none";
          break;
        default:
          // Every constant has a case above, so this throw is reached only if a constant is added
          // without a matching case.
          throw new RuntimeException();
      }
      return result;
    }
  };
};
