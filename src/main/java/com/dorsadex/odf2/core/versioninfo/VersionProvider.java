/*
 * Builds version-tagged names from the version held in the injected settings, which is read again
 * on every call. Plain resource names get a "_v_" suffix, datastore names also become lower case
 * with dots and hyphens turned into underscores, and file names keep their extension after the
 * tag.
 */
package com.dorsadex.odf2.core.versioninfo;

import com.dorsadex.odf2.core.settings.UseCaseSettings;

import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

public class VersionProvider {

  private final UseCaseSettings useCaseSettings;

  public VersionProvider(UseCaseSettings useCaseSettings) {
    this.useCaseSettings = useCaseSettings;
  }

  public String currentVersion() {
    return useCaseSettings.getVersion();
  }

  public String getResourceName(String resourceName) {
    Objects.requireNonNull(resourceName);
    String currentVersion = currentVersion();
    // With version "1.2-beta", "orders" becomes "orders_v_1.2-beta".
    return resourceName + "_v_" + currentVersion;
  }

  public String getDatastoreName(String datastoreName) {
    // The same example gives "orders_v_1_2_beta"; a null name throws in getResourceName.
    return getResourceName(datastoreName)
        .toLowerCase()
        .replace(".", "_")
        .replace("-", "_")
        ;
  }

  public String getResourceFileName(String resourceFileName) {
    Objects.requireNonNull(resourceFileName);
    // Any directory part is dropped, so "dir/report.json" gives "report_v_1.2-beta.json".
    String baseName = FilenameUtils.getBaseName(resourceFileName);
    String extension = FilenameUtils.getExtension(resourceFileName);
    // With no extension, no dot is added.
    return getResourceName(baseName) + (extension.isEmpty() ? extension : '.' + extension);
  }
}
