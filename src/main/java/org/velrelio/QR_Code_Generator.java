/*
 * Starts the JavaFX application. main hands control to launch, and start stores the running
 * instance, loads the FXML layout, and shows a fixed-size window with a title and an icon.
 */
package org.velrelio;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class QR_Code_Generator extends Application {
  
  /**
   * Set in start so the controller can reach host services; it stays null until start runs.
   */
  public static Application APP;
  
  @Override
  public void start(Stage stage) throws Exception {
    APP = this;
    Parent root = FXMLLoader.load(getClass().getResource("QR_Code_GeneratorFXML.fxml"));
    
    Scene scene = new Scene(root);
    
    stage.setTitle("Free QR Code Generator");
    stage.setResizable(false);
    stage.setScene(scene);
    stage.getIcons().add(new Image(getClass().getResourceAsStream("icon_3_128x128x32.png")));
    stage.show();
  }

  public static void main(String[] args) {
    launch(args);
  }
  
}
