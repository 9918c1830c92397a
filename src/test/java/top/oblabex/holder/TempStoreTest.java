package top.oblabex.holder;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import top.oblabex.core.module.UniversalCustomizer;

/**
 * Opens the store in a folder of the test class's own, as DidHolderMain's first line does.
 */
abstract class TempStoreTest {
  @TempDir
  static Path dataDir;

  @BeforeAll
  static void openStore() {
    System.setProperty(UniversalCustomizer.DATA_DIR_PROPERTY, dataDir.toString());
    UniversalCustomizer.readOnlyRocksDB();
  }
}
