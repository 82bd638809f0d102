/*
 * Tests a JavaFX QR code generator by starting the FX toolkit once, building the application
 * window on the FX thread, and driving its controls through their CSS ids. Each test fills form
 * fields or options, then checks the raw content text area and decodes the rendered ImageView with
 * ZXing's QRCodeReader to confirm that the code reads back the same text. All control access goes
 * through onFX, so widgets are touched only on the FX application thread.
 */
package org.velrelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QR_Code_GeneratorTest {

  /**
   * Runs once per test class, because Platform.startup may be called only once per JVM; the latch
   * blocks until the toolkit is up, so later runLater calls have a live thread.
   */
  @BeforeAll
  static void startPlatform() throws Exception {
    CountDownLatch started = new CountDownLatch(1);
    Platform.startup(started::countDown);
    started.await();
  }

  /**
   * The FutureTask carries the return value, or a thrown assertion wrapped in ExecutionException,
   * back to the test thread; a stuck FX thread fails with TimeoutException after 30 seconds.
   */
  private static <T> T onFX(Callable<T> pWork) throws Exception {
    FutureTask<T> task = new FutureTask<>(pWork);
    Platform.runLater(task);
    return task.get(30, TimeUnit.SECONDS);
  }

  /**
   * Builds the application inside onFX because a Stage may only be created on the FX thread.
   */
  private static Stage start() throws Exception {
    return onFX(() -> {
      Stage stage = new Stage();
      new QR_Code_Generator().start(stage);
      return stage;
    });
  }

  /**
   * The cast is unchecked, so a wrong expected type fails only where the result is used; lookup
   * returns null when no node has the id.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Node> T find(Scene pScene, String pId) {
    return (T) pScene.lookup(pId);
  }

  private static Image image(Scene pScene) {
    return ((ImageView) find(pScene, "#mQRImage")).getImage();
  }

  /**
   * Copies the image as ARGB ints row by row with a scanline stride of w; QRCodeReader throws
   * NotFoundException when it finds no code.
   */
  private static Result decode(Scene pScene) throws Exception {
    Image image = image(pScene);
    int w = (int) image.getWidth();
    int h = (int) image.getHeight();
    int[] pixels = new int[w * h];
    image.getPixelReader().getPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), pixels, 0, w);
    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
  }

  /**
   * pIdsAndTexts alternates id and text, for example "#mQRGeoLat", "52.5", "#mQRGeoLon", "13.4";
   * the asserts run right after setText, so the raw area and image must update synchronously.
   */
  private static void assertForm(Scene pScene, String pRaw, String... pIdsAndTexts) throws Exception {
    onFX(() -> {
      for (int i = 0; i < pIdsAndTexts.length; i += 2) {
        ((TextField) find(pScene, pIdsAndTexts[i])).setText(pIdsAndTexts[i + 1]);
      }
      assertEquals(pRaw, ((TextArea) find(pScene, "#mRAWQRInfo")).getText());
      assertEquals(pRaw, decode(pScene).getText());
      return null;
    });
  }

  @Test
  void startShowsTheFixedWindowWithIconAndForm() throws Exception {
    Stage stage = start();
    assertEquals("Free QR Code Generator", stage.getTitle());
    assertFalse(stage.isResizable());
    assertTrue(stage.isShowing());
    Image icon = stage.getIcons().get(0);
    assertFalse(icon.isError());
    assertEquals(128, icon.getWidth());
    for (String id : new String[] {"#mQRText", "#mQRGeoLon", "#mRAWQRInfo", "#mQRImage", "#mQRPixelSize", "#mSaveAsPNG", "#mHyperlink"}) {
      assertNotNull(stage.getScene().lookup(id), id);
    }
  }

  @Test
  void eachFormWritesItsRawContentAndACodeThatReadsBack() throws Exception {
    Scene scene = start().getScene();
    assertForm(scene, "Hello QR", "#mQRText", "Hello QR");
    assertForm(scene, "http://www.velrelio.org", "#mQRURL", "http://www.velrelio.org");
    assertForm(scene, "tel:+491234", "#mQRPhone", "+491234");
    assertForm(scene, "MECARD:N:Ann;ADR:Main St 1;TEL:+4955;EMAIL:ann@example.org;;",
        "#mQRContactName", "Ann", "#mQRContactAddress", "Main St 1",
        "#mQRContactTelephone", "+4955", "#mQRContactEMail", "ann@example.org");
    assertForm(scene, "mailto:ann@example.org", "#mQREmail", "ann@example.org");
    assertForm(scene, "sms:+4966", "#mQRSMS", "+4966");
    // Altitude 0 is appended even though only latitude and longitude are typed.
    assertForm(scene, "geo:52.5,13.4,0", "#mQRGeoLat", "52.5", "#mQRGeoLon", "13.4");
  }

  @Test
  void rawContentAndOptionsReRenderTheCode() throws Exception {
    Scene scene = start().getScene();
    // The expected image side is this module count times the effective pixel size.
    int modules = Encoder.encode("edited by hand", ErrorCorrectionLevel.Q).getMatrix().getWidth();
    TextField pixelSize = find(scene, "#mQRPixelSize");
    Label sizeInPixels = find(scene, "#mQRSizeInPixels");
    Slider pixelRoom = find(scene, "#mQRPixelRoom");
    ChoiceBox<String> imageType = find(scene, "#mQRImageType");
    onFX(() -> {
      ((TextArea) find(scene, "#mRAWQRInfo")).setText("edited by hand");
      assertEquals("edited by hand", decode(scene).getText());
      // Each pair is typed text and expected effective size: 99 is capped at 32, 0 is raised to 1,
      // and non-numeric text gives 32 rather than keeping the previous value; with 21 modules,
      // size 8 would give 168 x 168.
      String[][] sizes = {{"8", "8"}, {"99", "32"}, {"0", "1"}, {"not a number", "32"}, {"8", "8"}};
      for (String[] size : sizes) {
        pixelSize.setText(size[0]);
        int side = modules * Integer.parseInt(size[1]);
        assertEquals(side + " x " + side, sizeInPixels.getText(), size[0]);
        assertEquals(side, (int) image(scene).getWidth(), size[0]);
        assertEquals("edited by hand", decode(scene).getText(), size[0]);
      }

      ((ChoiceBox<String>) find(scene, "#mQRErrorCorrection")).setValue("H");
      // The metadata reports the level by name, so "H" shows the choice reached the encoder.
      assertEquals("H", decode(scene).getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

      pixelRoom.setValue(50);
      // With pixel room set, the top-left pixel is expected to be partly transparent, yet the code
      // must still decode.
      assertTrue(image(scene).getPixelReader().getColor(0, 0).getOpacity() < 1);
      assertEquals("edited by hand", decode(scene).getText());
      // JPEG has no alpha channel, so the slider is expected to be disabled and the corner fully
      // opaque.
      imageType.setValue("jpg");
      assertTrue(pixelRoom.isDisabled());
      assertEquals(1.0, image(scene).getPixelReader().getColor(0, 0).getOpacity());
      assertEquals("edited by hand", decode(scene).getText());
      // Switching back to png must enable the slider again.
      imageType.setValue("png");
      assertFalse(pixelRoom.isDisabled());
      return null;
    });
  }
}
