package uts.sdk.modules.wzDocumentPicker;

public final class R {
  private R() {}
}
