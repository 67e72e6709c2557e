package Helpers;

import Enums.CompanyType;
import Enums.SoftwareBitType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Application settings read from a properties file. A missing file is first written from the
 * bundled default resource /config.property. Missing keys read as "".
 */
public class ConfigPropertiesService {
    private final Properties properties = new Properties();

    public ConfigPropertiesService(File configFile) {
        try {
            // Copies the default only when no file exists. Files.copy without REPLACE_EXISTING
            // would throw on an existing target. A missing resource leaves no file.
            if (!configFile.exists()) {
                try (InputStream in = ConfigPropertiesService.class.getResourceAsStream("/config.property")) {
                    if (in != null) {
                        Files.copy(in, configFile.toPath());
                    }
                }
            }
            // Checked again because the copy may not have happened. With no file, every key reads
            // "".
            if (configFile.exists()) {
                // Read through a UTF-8 Reader. Properties.load on an InputStream would decode
                // ISO-8859-1.
                try (Reader reader = Files.newBufferedReader(configFile.toPath(), StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
        } catch (IOException e) {
            // Failures are only printed. The service stays usable with whatever was loaded,
            // possibly nothing.
            System.out.println("Cannot read config file " + configFile + ": " + e.getMessage());
        }
    }

    private String get(String key) {
        // Trimmed so trailing spaces in the file do not end up in URLs, logins or passwords.
        return properties.getProperty(key, "").trim();
    }

    /**
     * A company-specific value (key_company) wins over the common one when it is set.
     */
    private String get(String key, String companyPath) {
        String value = get(key + "_" + companyPath);
        return value.isEmpty() ? get(key) : value;
    }

    public String getCopyrightString() {
        return get("copyright");
    }

    public String getApplicationName() {
        return get("application_name");
    }

    public String getApplicationVersion() {
        return get("application_version");
    }

    public String getBitType() {
        // This property reports the JVM's data model, not the system's. Any value other than "32",
        // including none, counts as 64-bit.
        return "32".equals(System.getProperty("sun.arch.data.model")) ? SoftwareBitType.SYSTEM_32_BITE : SoftwareBitType.SYSTEM_64_BITE;
    }

    /**
     * The version digits without dots, as UpdateFileDescription reads the server version:
     * "1.2.3" gives 123. An unreadable version gives 0.
     */
    public int getApplicationVersionInteger() {
        try {
            // A version with other characters, such as "1.2b", fails to parse and gives 0.
            return Integer.parseInt(getApplicationVersion().replace(".", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public CompanyType getCompanyType() {
        for (CompanyType companyType : CompanyType.values()) {
            // The match is exact and case-sensitive on the enum name. An unknown or empty value
            // falls through to TaltaRen.
            if (companyType.name().equals(get("company_type"))) {
                return companyType;
            }
        }
        return CompanyType.TaltaRen;
    }

    public String getCompanyNamePath() {
        return getCompanyType().getFileName();
    }

    public String getServerUrl() {
        return get("server_url");
    }

    public String getServerLogin() {
        return get("server_login");
    }

    public String getServerPassword() {
        return get("server_password");
    }

    public String getServerUrl(String companyPath) {
        return get("server_url", companyPath);
    }

    public String getServerLogin(String companyPath) {
        return get("server_login", companyPath);
    }

    public String getServerPassword(String companyPath) {
        return get("server_password", companyPath);
    }

    /**
     * Format pattern with one %s for the company path.
     */
    public String getFirmwareUpdateUrl() {
        return get("firmware_update_url");
    }

    /**
     * Format pattern with one %s for the company path.
     */
    public String getBootLoaderUpdatePath() {
        return get("bootloader_update_path");
    }

    /**
     * FTP directory holding the "version" file and the application jar.
     */
    public String getUpdatePath() {
        return get("update_path");
    }

    public String getSmtpHost() {
        return get("smtp_host");
    }

    public String getSmtpPort() {
        return get("smtp_port");
    }

    public String getSmtpUser() {
        return get("smtp_user");
    }

    public String getSmtpPassword() {
        return get("smtp_password");
    }

    public String getMailFrom() {
        return get("mail_from");
    }
}
