/*
 * Runs one demo login: initializes data, fetches the relying-party scenario for a prepare URL,
 * then authenticates one-way.
 */
package top.oblabex.holder;

import lombok.extern.slf4j.Slf4j;

import top.oblabex.api.enums.LoginDeviceType;
import top.oblabex.core.module.UniversalCustomizer;
import top.oblabex.holder.scenario.DhRelyingerScenario;

@Slf4j
public class DidHolderMain {

  /**
   * The main method.
   *
   * @param args The command line arguments
   */
  public static void main(String[] args) {
    // 初始化数据
    UniversalCustomizer.readOnlyRocksDB();

    // findRelyinger caches scenarios per scheme and host, and building one already performs the
    // prepare step.
    DhRelyingerScenario scenario =
        DidHolderPortal.findRelyinger("http://127.0.0.1:8083/api/v1/auth/prepare");
    scenario.makeOneWayAuth(LoginDeviceType.COMPUTER);
  }
}
