package top.oblabex.api.enums;

/**
 * The kind of device that a login comes from.
 */
public enum LoginDeviceType {
  /** A desktop or laptop computer. */
  COMPUTER
}
