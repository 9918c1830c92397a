package top.oblabex.holder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import top.oblabex.api.exception.DidIllegalArgumentException;
import top.oblabex.api.model.DidCard;
import top.oblabex.api.model.DidWallet;
import top.oblabex.core.side.DidHolderSide;
import top.oblabex.holder.scenario.DhHolderScenario;
import top.oblabex.holder.scenario.DhRelyingerScenario;

/**
 * The DID holder portal.
 */
@Slf4j
public final class DidHolderPortal {
  /**
   * Every wallet and card lookup or registration uses this one fixed RID identifier.
   */
  private static final String MY_RID_IDENTIFIER = "demo-holder";
  private static DidWallet iWallet;
  private static DidCard iCard;
  private static DhHolderScenario iScenario;
  /**
   * Keyed by the relying party base URL (scheme, host and port), so all auth URLs on one host
   * share one scenario and only the first URL's prepare step runs.
   */
  private static Map<String, DhRelyingerScenario> iMapRelyinger = new ConcurrentHashMap<>();

  private DidHolderPortal() {
  }

  /**
   * Get my DID wallet.
   *
   * @return The DID wallet
   */
  public static DidWallet myWallet() {
    // Loaded once; afterwards only refreshMyWallet replaces it.
    if (iWallet == null) {
      refreshMyWallet();
    }
    return iWallet;
  }

  /**
   * Get my DID card
   *
   * @return The DID card
   */
  public static DidCard myCard() {
    if (iCard == null) {
      refreshMyCard();
    }
    return iCard;
  }

  /**
   * Get the DID holder scenario.
   *
   * @return The DID holder scenario
   */
  public static DhHolderScenario myScenario() {
    // The holder scenario keeps the wallet it was built with; a later refreshMyWallet does not
    // reach it.
    if (iWallet == null) {
      refreshMyWallet();
    }
    if (iScenario == null) {
      iScenario = new DhHolderScenario(iWallet);
    }
    return iScenario;
  }

  /**
   * Prepare the DID relying scenario.
   *
   * @param didAuthUrl The DID auth URL
   * @return The DID holder relying
   */
  public static DhRelyingerScenario findRelyinger(final String didAuthUrl) {
    // 校验参数
    if (didAuthUrl == null || didAuthUrl.trim().isEmpty()) {
      throw new DidIllegalArgumentException("Null didAuthUrl!");
    }
    if (didAuthUrl.toLowerCase().indexOf("http://") < 0
        && didAuthUrl.toLowerCase().indexOf("https://") < 0) {
      throw new DidIllegalArgumentException("Invalid didAuthUrl! Prefixed with http:// or https://");
    }

    // 加载我的数字身份钱包
    if (iWallet == null) {
      refreshMyWallet();
    }

    // Key 为中继方的域名（不包含具体路径）
    String relyingerBaseUrl = didAuthUrl;
    int firstIndex = didAuthUrl.indexOf("/", 8);
    if (firstIndex > -1) {
      relyingerBaseUrl = didAuthUrl.substring(0, firstIndex);
    }

    DhRelyingerScenario interaction = iMapRelyinger.get(relyingerBaseUrl);
    if (interaction == null) {
      DhHolderScenario scenario = myScenario();
      interaction = new DhRelyingerScenario(scenario, iWallet, relyingerBaseUrl, didAuthUrl);

      iMapRelyinger.put(relyingerBaseUrl, interaction);
    }

    return interaction;
  }

  /**
   * Refresh my DID wallet.
   *
   * @return The latest DID wallet
   */
  public static DidWallet refreshMyWallet() {
    DidHolderSide holderSide = new DidHolderSide();
    // 查询登录用户的DID钱包
    iWallet = holderSide.myWallet(MY_RID_IDENTIFIER);
    // No wallet exists yet for this RID, so one is registered.
    if (iWallet == null) {
      iWallet = holderSide.regUpdateWallet(MY_RID_IDENTIFIER);
      log.info(
          "Registered my holder wallet[rid={}, did={}].",
          iWallet.getRid().toString(),
          iWallet.getDid().toShortDidString());
    } else {
      log.info(
          "Queried my holder wallet[rid={}, did={}].",
          iWallet.getRid().toString(),
          iWallet.getDid().toShortDidString());
    }

    return iWallet;
  }

  /**
   * Refresh my DID card.
   *
   * @return The latest DID card
   */
  public static DidCard refreshMyCard() {
    DidHolderSide holderSide = new DidHolderSide();
    // 查询登录用户的DID卡
    iCard = holderSide.myCard(MY_RID_IDENTIFIER);
    log.info(
        "Queried my holder card[rid={}, did={}].",
        iCard.getRidIdentity().toString(),
        iCard.getDidIdentity().toShortDidString());

    return iCard;
  }
}
