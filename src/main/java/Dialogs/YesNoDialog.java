package Dialogs;

import Helpers.I18N;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Main;

/**
 * Modal Ok/Cancel dialog; after showAndWait returns, isResult tells whether Ok was pressed.
 */
public class YesNoDialog extends Stage
{
	
	/**
	 * Stays false unless Ok is pressed, so closing with Cancel, the close button or the window
	 * close counts as No.
	 */
	private boolean result = false;
	
	private final StringBinding titleStringBinding;
	private final StringBinding mainStringBinding;
	
	private final VBox  root       = new VBox();
	private final Label titleLabel = new Label();
	
	// ======================================================
	// CONSTRUCTOR
	/**
	 * Create a Yes - No confirmation dialog
	 *
	 * @param titleStringBinding String full sentence of the titleLabel
	 * @param mainStringBinding  String full sentence/paragraph to show ( Handled with auto text wrap in confirmation
	 *                           dialogs )
	 */
	public YesNoDialog(StringBinding titleStringBinding, StringBinding mainStringBinding)
	{
		// We create it as a "transparent stage" so that we can add design and functionality
		// to the "stage" ( the main pane ) ourselves, for example the close button
		super(StageStyle.TRANSPARENT);
		
		// We set those 2 as parent and modality to ensure the user can not click/interact on
		// anything else apart from the this Scene OnScreen ( only on My Application )
		this.initOwner(Main.getPrimaryStage());
		this.initModality(Modality.APPLICATION_MODAL);
		
		// Setup basic strings
		this.titleStringBinding = titleStringBinding;
		this.mainStringBinding = mainStringBinding;
		
		// Root pane
		var root = getRootPane();
		
		// Set the 'BorderlessScene' & its properties
		var scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
		scene.getStylesheets().add(getClass().getResource("/styles/main_style.css")
				.toExternalForm());
		
		// Make the 'BorderlessScene' draggable around the screen
		scene.setMoveControl(root);
		
		// Configure it's final properties
		scene.setResizable(false);
		scene.setFill(Color.TRANSPARENT);
		scene.removeDefaultCSS();
		scene.setSnapEnabled(true);
		this.setScene(scene);
	}
	
	VBox getRootPane()
	{
		root.getStyleClass().add("dialog_scene_root_pane");
		// Fixed preferred size; the main text wraps inside this width instead of widening the
		// dialog.
		root.setStyle("-fx-pref-width: 500px; -fx-pref-height: 240px;");
		
		var mainLabel = new Label();
		mainLabel.textProperty().bind(mainStringBinding);
		mainLabel.getStyleClass().add("dialog_label_style");
		mainLabel.setStyle("-fx-font-size: 16px;");
		mainLabel.setWrapText(true);
		VBox.setMargin(mainLabel, new Insets(20.0));
		
		// Buttons
		var okButton = new Button("Ok");
		var noButton = new Button();
		// Bound rather than set once, so the label follows a language change while the dialog is
		// open.
		noButton.textProperty().bind(I18N.createStringBinding("cancel", true));
		
		okButton.getStyleClass().add("simple_gradient_background_button");
		noButton.getStyleClass().add("simple_border_gradient_button");
		okButton.setOnAction(event ->
				                     {
					                     result = true;
					                     this.close();
				                     });
		noButton.setOnAction(event ->
				                     this.close());
		
		// Buttons layout
		var buttonPanel = new HBox();
		buttonPanel.setAlignment(Pos.CENTER);
		
		// Margins
		HBox.setMargin(noButton, new Insets(0.0, 16.0, 0.0, 0.0));
		
		buttonPanel.getChildren().addAll(noButton, okButton);
		VBox.setMargin(buttonPanel, new Insets(10.0,0,10.0,0));
		
		// Enter confirms from anywhere in the dialog, even while Cancel holds focus.
		root.setOnKeyPressed(keyEvent ->
				                     {
					                     if (keyEvent.getCode() == KeyCode.ENTER)
					                     {
						                     okButton.fire();
					                     }
				                     });
		
		// Add all elements to the VBox ( root )
		root.getChildren().addAll(getTopPane(), mainLabel, buttonPanel);
		// Focus goes to Cancel after showing, so Space on a fresh dialog cancels rather than
		// confirms.
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				noButton.requestFocus();
			}
		});
		
		
		return root;
	}
	
	/**
	 * Returns true if we press Ok/Yes to confirm this operation
	 *
	 * @return True if we want to confirm this operation
	 */
	public boolean isResult()
	{
		return result;
	}
	
	// Main panel - Title label & Close button
	HBox getTopPane()
	{
		var topPane = new HBox();
		topPane.getStyleClass().add("dialog_top_pane_style");
		
		// Close button
		var closeButton = new Button();
		
		// ADD image icon
		var titleImageView = new ImageView(new Image("/assets/icons/add_ico_gray.png"));
		HBox.setMargin(titleImageView, new Insets(0.0, 0.0, 0.0, 20.0));
		titleLabel.getStyleClass().add("dialog_title_Label");
		titleLabel.textProperty().bind(titleStringBinding);
		HBox.setMargin(titleLabel, new Insets(0.0, 0.0, 0.0, 15.0));
		closeButton.getStyleClass().add("close_button");
		
		closeButton.setOnAction(event ->
				                        this.close());
		
		final HBox leftNodes = new HBox(titleImageView, titleLabel);
		leftNodes.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(leftNodes, Priority.ALWAYS);
		topPane.getChildren().addAll(leftNodes, closeButton);
		HBox.setMargin(closeButton, new Insets(0.0, 24.0, 0.0, 0.0));
		
		return topPane;
	}
	
	/**
	 * Returns the same pane built by getRootPane, so callers can add to or restyle the dialog's
	 * content.
	 */
	public VBox getRoot()
	{
		return root;
	}
}
