/*
 * Builds a QR code preview from form fields and saves it as an image file. Each input field's
 * listener turns its text into a payload (plain text, URL, tel:, mailto:, sms:, geo: or MECARD)
 * and writes it into the raw text area. The raw area's listener, and the listeners on pixel size,
 * error correction, gap slider and image type, re-encode that raw text with ZXing and redraw the
 * preview. The most recent preview image is kept in mCurrentImage, and onSaveAsPNG writes exactly
 * that image. FXML injection must finish before initialize runs, because initialize attaches all
 * these listeners to the injected controls.
 */
package org.velrelio;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

public class QR_Code_GeneratorFXMLController implements Initializable {
  
  @FXML
  private TextField mQRText;
  
  @FXML
  private TextField mQRURL;
  
  @FXML
  private TextField mQRPhone;
  
  @FXML
  private TextField mQRContactName;
  
  @FXML
  private TextField mQRContactAddress;
  
  @FXML
  private TextField mQRContactTelephone;
  
  @FXML
  private TextField mQRContactEMail;
  
  /**
   * Not an FXML control: it is bound in initialize to a MECARD string built from the four contact
   * fields. For example, name "Ann" with the others empty gives "MECARD:N:Ann;ADR:;TEL:;EMAIL:;;".
   */
  private StringProperty mQRContact = new SimpleStringProperty();
  
  @FXML
  private TextField mQREmail;
  
  @FXML
  private TextField mQRSMS;
  
  @FXML
  private TextField mQRGeoLat;
  
  @FXML
  private TextField mQRGeoLon;
  
  @FXML
  private TextArea mRAWQRInfo;

  @FXML
  private ImageView mQRImage;
  
  @FXML
  private TextField mQRPixelSize;
  
  @FXML
  private Slider mQRPixelRoom;
  
  @FXML
  private ChoiceBox<String> mQRErrorCorrection;

  @FXML
  private ChoiceBox<String> mQRImageType;
  
  @FXML
  private Hyperlink mHyperlink;
  
  @FXML
  private Label mQRSizeInPixels;
  
  @FXML
  private Button mSaveAsPNG;
      
  /**
   * The image from the last successful mode-2 render, or null before any render; it is replaced on
   * each redraw.
   */
  private BufferedImage mCurrentImage = null;
  
  /**
   * Initializes the controller class.
   */
  @Override
  public void initialize(URL url, ResourceBundle rb) {
    
    mQRErrorCorrection.getItems().clear();
    // These must match ErrorCorrectionLevel constant names exactly, because textQRCode passes the
    // selected item to valueOf.
    mQRErrorCorrection.getItems().addAll("L", "M", "Q", "H");
    mQRErrorCorrection.getSelectionModel().select("Q");
    
    mQRImageType.getItems().clear();
    // Each entry is passed to ImageIO.write as the format name and used as the file extension when
    // saving. Only "png" selects an ARGB image and enables the gap slider.
    mQRImageType.getItems().addAll("png", "jpg", "bmp");
    mQRImageType.getSelectionModel().select("png");
    
    
    // Every field writes the whole raw text, so an edit in one field replaces whatever another
    // field produced. The raw area's own listener then triggers the render.
    mQRText.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        setRawQRCode(pT);
      }
    });
    
    mQRURL.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        setRawQRCode(pT);
      }
    });
    
    mQRPhone.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        // The prefix is added even when the field is empty, so clearing it leaves "tel:" as the
        // payload.
        setRawQRCode("tel:"+pT);
      }
    });
    
    StringProperty prefix = new SimpleStringProperty("MECARD:N:");
    // The concat chain is a binding, so a change to any of the four contact fields recomputes the
    // full MECARD string and fires the listener below.
    mQRContact.bind(
        prefix.
            concat(
                mQRContactName.textProperty().
                    concat(";ADR:").
                    concat(mQRContactAddress.textProperty()).
                    concat(";TEL:").
                    concat(mQRContactTelephone.textProperty()).
                    concat(";EMAIL:").
                    concat(mQRContactEMail.textProperty()).
                    
                    concat(";;")
            )
    );
    mQRContact.addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pS) {
        setRawQRCode(pS);
      }
    });
    
        
    mQREmail.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        setRawQRCode("mailto:"+pT);
      }
    });
    
    
    mQRSMS.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        setRawQRCode("sms:"+pT);
      }
    });
    
    
    // Both coordinate listeners read both fields, so the payload always holds the current pair.
    // For example, latitude 52.5 and longitude 13.4 give "geo:52.5,13.4,0".
    mQRGeoLat.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        setRawQRCode("geo:"+mQRGeoLat.getText()+","+mQRGeoLon.getText()+",0");
      }
    });
    mQRGeoLon.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        setRawQRCode("geo:"+mQRGeoLat.getText()+","+mQRGeoLon.getText()+",0");
      }
    });
    
    
    // A settings change re-renders from the existing raw text instead of rewriting it, so the
    // payload is kept.
    mQRPixelSize.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        textQRCode(mRAWQRInfo.getText());
      }
    });
    mQRErrorCorrection.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pS) {
        textQRCode(mRAWQRInfo.getText());
      }
    });
    
    
    
    mRAWQRInfo.textProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pT) {
        textQRCode(pT);
      }
    });
    
    
    mQRPixelRoom.valueProperty().addListener(new ChangeListener<Number> () {
      @Override
      public void changed(ObservableValue<? extends Number> ov, Number t, Number pRoom) {
        textQRCode(mRAWQRInfo.getText());
      }
    });
    
    mQRImageType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String> () {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String pS) {
        // A disabled slider keeps its last value, and createQRImage still reads that value for jpg
        // and bmp.
        if ("png".equals(pS)) {
          mQRPixelRoom.setDisable(false);
        } else {
          mQRPixelRoom.setDisable(true);
        }
        
        textQRCode(mRAWQRInfo.getText());
      }
    });
    
  }    
  
  
  private void setRawQRCode(String pC) {
    mRAWQRInfo.setText(pC);
    
  }
  
  /**
   * Encodes with the selected correction level and an empty hints map, renders in mode 2 and shows
   * the result. On a WriterException the trace is printed and the previous preview stays.
   */
  private void textQRCode(String pText) {
    try {
      Map<EncodeHintType,Object> hints = new HashMap<>();
      
      ErrorCorrectionLevel ecl = ErrorCorrectionLevel.valueOf(mQRErrorCorrection.getValue());
      QRCode code = Encoder.encode(pText, ecl, hints);
      
      BufferedImage bi = createQRImage(code, 2);
      Image im = SwingFXUtils.toFXImage(bi, null);
      mQRImage.setImage(im);
      
    } catch (WriterException w) {
      w.printStackTrace();
    }
    
  }
  
  /**
   * size is the pixel edge of one module. It defaults to 32 when the field is not an integer and
   * is otherwise clamped to 1..32, so "50" gives 32 and "0" gives 1. Mode 2 draws the styled
   * preview and stores it; mode 3 draws a plain image; any other mode returns null.
   */
  private BufferedImage createQRImage(QRCode pCode, int pMode){
    int size = 32;
    
    try {
      size = Integer.parseInt(mQRPixelSize.getText());
      size = Math.min(32, size);
      size = Math.max(1, size);
    } catch(NumberFormatException pE) {
      
    }
    
    ByteMatrix result = pCode.getMatrix();
    
    if (pMode == 2) {
      
      // fraction of each module's edge drawn semi-transparent
      float pointroom = (float)mQRPixelRoom.getValue()/100f;
      
      if (mCurrentImage != null) {
        // flush frees the resources held by the previous image before the field points to a new
        // one.
        mCurrentImage.flush();
      }
      
      if("png".equals(mQRImageType.getSelectionModel().getSelectedItem())) {
        // The image size is the module count times size, so a 21-module matrix at size 10 becomes
        // 210 x 210.
        mCurrentImage = new BufferedImage(result.getWidth()*size,result.getHeight()*size, BufferedImage.TYPE_INT_ARGB);
      } else {
        mCurrentImage = new BufferedImage(result.getWidth()*size,result.getHeight()*size, BufferedImage.TYPE_INT_RGB);
      }
      
      
      Graphics2D g2d = (Graphics2D)mCurrentImage.getGraphics();
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, mCurrentImage.getWidth(), mCurrentImage.getHeight());
      g2d.dispose();
      
      for(int y = 0; y < mCurrentImage.getHeight(); y++) {
        for(int x = 0; x < mCurrentImage.getWidth(); x++) {
          // Integer division maps each pixel to its module; with size 4, pixel x=9 falls in module
          // column 2.
          byte val = result.get(x/size,y/size);
          
          // A pixel counts as core when its offset inside the module lies between size*room and
          // size*(1-room) on both axes. With size 10 and room 0.2, offsets 2 to 8 are core and
          // offsets 0, 1 and 9 are border.
          if(
              (( x % size ) >= ( size * pointroom )) &&
              (( x % size ) <= ( size * (1.0f - pointroom))) &&
              (( y % size ) >= ( size * pointroom )) &&
              (( y % size ) <= ( size * (1.0f - pointroom)))
              ) {
            if(val > 0) {
              // Matrix values 8 and 9 get their own colors and any other positive value draws
              // dark. In the core, 9 and other positive values are both opaque black.
              if(val == 8) {
                mCurrentImage.setRGB(x, y, 0x88FFFFFF);
              } else if(val == 9) {
                mCurrentImage.setRGB(x, y, 0xFF000000);
              } else {
                mCurrentImage.setRGB(x, y, 0xFF000000);
              }
            } else {
              mCurrentImage.setRGB(x, y, 0xFFFFFFFF);
            }
            
          } else {
            // Border pixels get partial alpha. A TYPE_INT_RGB image discards the alpha byte, so
            // for jpg and bmp 0x44000000 is stored as plain black and 0x44FFFFFF as plain white.
            if(val > 0) {
              if(val == 8) {
                mCurrentImage.setRGB(x, y, 0x88FFFFFF);
              } else if(val == 9) {
                mCurrentImage.setRGB(x, y, 0x88000000);
              } else {
                mCurrentImage.setRGB(x, y,  0x44000000);
              }
            } else {
              mCurrentImage.setRGB(x, y,  0x44FFFFFF);
            }
          }
        }
      }
      
      // Reports the size of the image just built, for example "210 x 210".
      mQRSizeInPixels.setText(mCurrentImage.getWidth()+" x "+mCurrentImage.getHeight());
      
      return mCurrentImage;
      
    } else if (pMode == 3) {
      
      // Mode 3 draws one solid color per module with no border shading. Its result is not stored
      // in mCurrentImage and does not update the size label.
      BufferedImage bi = new BufferedImage(result.getWidth()*size,result.getHeight()*size, BufferedImage.TYPE_INT_RGB);
      
      for(int y = 0; y < bi.getHeight(); y++) {
        for(int x = 0; x < bi.getWidth(); x++) {
          byte val = result.get(x/size,y/size);
          
          if(val > 0) {
            bi.setRGB(x, y, 0x00000000);
          } else {
            bi.setRGB(x, y, 0x00FFFFFF);
          }
        }
      }
      
      return bi;
      
    }

    return null;
  }
  
  @FXML
  public void onSaveAsPNG(ActionEvent pE) {
    
    try {
      FileSystemView filesys = FileSystemView.getFileSystemView();
      filesys.getRoots();
      File initDir = filesys.getHomeDirectory();

      FileChooser fc = new FileChooser();
      fc.setInitialDirectory(initDir);
      
      fc.getExtensionFilters().clear();
      
      String imagetype = mQRImageType.getValue();
      fc.getExtensionFilters().addAll(
          new FileChooser.ExtensionFilter("Image Files", "*."+imagetype)
      );
      
      // Shows the dialog with no owner window. It returns null when the user cancels, and the
      // method then returns without writing.
      File save = fc.showSaveDialog(null);
      if (save == null) {
        return;
      }
      String imgsave = save.getAbsolutePath();
      // The extension is appended when it is missing, so "code" becomes "code.png" when png is
      // selected.
      if (!(imgsave.endsWith("."+imagetype))) {
        save = new File(imgsave+"."+imagetype);
      }
      
      // try-with-resources closes the stream even if the write fails; the IOException is caught
      // below and its trace printed.
      try (FileOutputStream fos = new FileOutputStream(save)) {
        ImageIO.write(mCurrentImage,imagetype, fos);
      }
      
    } catch (IOException e) {
      e.printStackTrace();
    }
    
  }
    
  
  
  /**
   * Opens the link's visible text through host services, reached via the APP field that start
   * sets.
   */
  public void onHyperlink(ActionEvent pE) {
    QR_Code_Generator.APP.getHostServices().showDocument(mHyperlink.getText());
  }
  
}
