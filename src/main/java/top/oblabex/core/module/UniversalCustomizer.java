package top.oblabex.core.module;

import java.io.File;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.Options;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;

/**
 * Sets up the data of the core: the one local RocksDB store.
 */
@Slf4j
public final class UniversalCustomizer {
  /**
   * The system property that names the store's folder.
   */
  public static final String DATA_DIR_PROPERTY = "holder.data.dir";
  private static RocksDB rocksDb;

  private UniversalCustomizer() {
  }

  /**
   * Open the RocksDB store as the only data source of the core. Wallets and receipts are written
   * to it, so it is opened read-write; a second call keeps the open store.
   */
  public static synchronized void readOnlyRocksDB() {
    if (rocksDb != null) {
      return;
    }
    String dir = System.getProperty(
        DATA_DIR_PROPERTY, System.getProperty("user.home") + "/.did-holder");
    new File(dir).mkdirs();
    RocksDB.loadLibrary();
    try {
      rocksDb = RocksDB.open(new Options().setCreateIfMissing(true), dir);
    } catch (RocksDBException ex) {
      throw new IllegalStateException("Cannot open RocksDB at " + dir + ": " + ex.getMessage(), ex);
    }
    Runtime.getRuntime().addShutdownHook(new Thread(rocksDb::close));
    log.info("Opened RocksDB at {}.", dir);
  }

  /**
   * Get the open store.
   *
   * @return The RocksDB store
   */
  public static synchronized RocksDB rocksDB() {
    if (rocksDb == null) {
      throw new IllegalStateException("No store: call UniversalCustomizer.readOnlyRocksDB() first!");
    }
    return rocksDb;
  }
}
