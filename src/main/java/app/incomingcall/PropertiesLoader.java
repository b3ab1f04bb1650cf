/*
 * Serves key/value settings read from a properties file at the root of external storage, through
 * one lazily created shared instance. The constructor does the reading, so the first getInstance
 * call loads the file and later calls reuse what was loaded.
 */
package app.incomingcall;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {

  private Properties props = new Properties();
  private static PropertiesLoader instance;
  private static AppLogger log = AppLogger.forClass(PropertiesLoader.class);

  private PropertiesLoader(){
    loadProperties();
  }

  public static PropertiesLoader getInstance(){
    if(instance == null){
        instance = new PropertiesLoader();
    }

    return instance;
  }

  private boolean isExternalStorageMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * When storage is not mounted, the file is absent or reading throws, the error is logged and
   * props stays empty, so getProperty then returns null for every key.
   */
  private Properties loadProperties() {
    String fileName = "iprelay.properties";
    InputStream is = null;

    try {
      if (isExternalStorageMounted()) {
        File sdcard = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
           fileName);
        if (sdcard.exists()) {
          is = new FileInputStream(sdcard);
          props.load(is);
        }
      }
    } catch (Exception e) {
      log.error("Exception in loadProperties ", e);
    }finally{
      try {
        if(is != null){
          is.close();
        }
      } catch (IOException e) {
        log.error("Exception in loadProperties ", e);
      }
    }

    return props;
  }

  public String getProperty(String key){
    return props.getProperty(key);
  }



}
