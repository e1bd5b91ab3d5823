/*
 * Checks that one configuration property holds a certificate in PEM format. validate reads the
 * value stored under the key given to the constructor and tries to decode it. If decoding succeeds
 * the result is VALID; if it throws, the result carries the invalid message for that key.
 * explainValid and explainInvalid return the matching localized texts.
 */
package com.telralix.nexus.plugins.smartproxy.internal.security;

import java.util.Map;

import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.support.validator.DefaultValidationResult;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;
import org.sonatype.sisu.goodies.i18n.MessageBundle.DefaultMessage;
import org.sonatype.sisu.goodies.ssl.keystore.CertificateUtil;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * PEM certificate validator.
 *
 */
public class PemValidator
    implements Validator
{
  private static final Messages messages = I18N.create(Messages.class);

  private final String key;

  public PemValidator(final String key) {
    this.key = checkNotNull(key);
  }

  @Override
  public ValidationResult validate(final Map<String, String> properties) {
    // If the key is absent, pem is null and the result depends on how the decoder handles null;
    // any exception it throws is reported as invalid.
    String pem = properties.get(key);

    try {
      CertificateUtil.decodePEMFormattedCertificate(pem);
      return ValidationResult.VALID;
    }
    catch (Exception e) {
      // Catching Exception means any decode failure, checked or runtime, becomes a field-level
      // error under key rather than propagating to the caller.
      return new DefaultValidationResult().add(key, messages.invalid());
    }
  }

  @Override
  public String explainValid() {
    return messages.valid();
  }

  @Override
  public String explainInvalid() {
    return messages.invalid();
  }

  private static interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Valid PEM formatted certificate")
    String valid();

    @DefaultMessage("Invalid PEM formatted certificate")
    String invalid();
  }
}
