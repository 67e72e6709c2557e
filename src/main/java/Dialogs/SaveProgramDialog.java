package Dialogs;

import Controllers.CreateNewProgramSceneController;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;

import Enums.ItemType;

import Helpers.ContextMenuService;
import Helpers.I18N;

import com.goxr3plus.fxborderlessscene.borderless.BorderlessScene;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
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
 * Modal dialog that asks for a program name and a user-program complex, then hands both to the
 * create-program controller on save.
 */
public class SaveProgramDialog extends Stage
{
	private final CreateNewProgramSceneController createNewProgramSceneController;
	
	private      ContextMenu             complexListContextMenu = null;
	private final ContextMenuService     contextMenuService;
	private      double                  xOffset                = 0;
	private      double                  yOffset                = 0;
	private      double                  clickX;
	private      double                  clickY;
	private      HBox                    topPane;
	private      Button                  contextButton;
	private      TextField               complexTextField;
	private      List<BaseItem<?>>       contextItemsList;
	public final ChangeListener<String>  complexTextFieldChangeListener;
	BorderlessScene              scene;
	private      ComplexModel currentComplexModel = null;
	private final SimpleBooleanProperty  complexChosen = new SimpleBooleanProperty(false);
	
	public SaveProgramDialog(CreateNewProgramSceneController createNewProgramSceneController)
	{
		// We create it as a "transparent stage" so that we can add design and functionality
		// to the "stage" ( the main pane ) ourselves, for example the close button
		super(StageStyle.TRANSPARENT);
		
		// We set those 2 as parent and modality to ensure the user can not click/interact on
		// anything else apart from the this Scene OnScreen ( only on My Application )
		this.initOwner(Main.getPrimaryStage());
		this.initModality(Modality.APPLICATION_MODAL);
		
		this.createNewProgramSceneController = createNewProgramSceneController;
		
		// Get all items that are user programs
		contextItemsList = this.createNewProgramSceneController.getMainController().getUserFullComplexList()
				.stream()
				.filter(item -> item.getItemType() == ItemType.UserProgram)
				.collect(Collectors.toList());
		
		// The listener is created before getRootPane runs, because getRootPane attaches it to the
		// complex field and would otherwise add a null listener.
		complexTextFieldChangeListener = this::onChangeComplexTextField;
		
		// Builds the whole layout; it also assigns complexTextField and contextButton, which the
		// context menu methods rely on, and may preselect currentComplexModel.
		var root = getRootPane();
		
		// Set the 'BorderlessScene' & its properties
		scene = new BorderlessScene(this, StageStyle.TRANSPARENT, root);
		scene.getStylesheets().add(getClass().getResource("/styles/main_style.css")
				.toExternalForm());
		
		// Initialize the context menu providing the main controller reference
		contextMenuService = new ContextMenuService(this.createNewProgramSceneController.getMainController());
		
		scene.setFill(Color.TRANSPARENT);
		scene.setResizable(false);
		scene.removeDefaultCSS();
		scene.setSnapEnabled(true);
		// Remembers where inside the scene the press happened, so the drag below keeps that same
		// point under the cursor instead of jumping the window's corner to it.
		scene.setOnMousePressed(event ->
		                        {
			                        xOffset = event.getSceneX();
			                        yOffset = event.getSceneY();
		                        });
		scene.setOnMouseDragged(event ->
		                        {
			                        // Screen position minus the press offset, e.g. cursor at 900
			                        // screen and pressed at 100 in the scene puts the window at
			                        // 800.
			                        setX(event.getScreenX() - xOffset);
			                        setY(event.getScreenY() - yOffset);
		                        });
		setScene(scene);
	}
	
	/**
	 * Sets the complex that Save passes on; typing in the field alone does not change it.
	 */
	public void setSelectedComplex(ComplexModel complexModel)
	{
		this.currentComplexModel = complexModel;
		this.complexChosen.set(complexModel != null);
	}
	
	// Find coordinates and place the context window below the 'complexTextField' ( its showing at
	// the correct WindowStage )
	void calculateContextPosition()
	{
		// Absolute screen position of the text field's top-left corner: window origin, plus scene
		// offset inside the window, plus the node's offset inside the scene. E.g. window 100,
		// scene 8, node 54 gives 162. Rounded so the menu lands on whole pixels.
		Scene     scene         = this.complexTextField.getScene();
		Point2D   windowCoord   = new Point2D(scene.getWindow()
				.getX(), scene.getWindow()
						      .getY());
		Point2D   sceneCoord    = new Point2D(scene.getX(), scene.getY());
		Point2D   nodeCoord     = this.complexTextField.localToScene(0.0, 0.0);
		double    clickX        = Math.round(windowCoord.getX() + sceneCoord.getX() + nodeCoord.getX());
		double    clickY        = Math.round(windowCoord.getY() + sceneCoord.getY() + nodeCoord.getY());
		this.clickX = clickX;
		this.clickY = clickY;
	}
	
	void openContextMenu(List<BaseItem<?>> baseItemList)
	{
		// Any open menu is hidden first, so each keystroke replaces the menu rather than stacking
		// a new one.
		if (complexListContextMenu != null)
			complexListContextMenu.hide();
		
		// Nothing to show without a list
		if (baseItemList == null) return;
		
		// Position the context menu the correct place below the TextField node
		complexListContextMenu = contextMenuService.creatComplexListMenuNew(complexTextField, baseItemList, this);
		// The chevron flips back to "down" whenever the menu closes, however it was closed.
		complexListContextMenu.setOnHidden(windowEvent ->
				                                   contextButton.setStyle("-fx-background-image: url(/assets/icons" +
						                                                          "/chevron_down" +
						                                                          ".png);"));
		
		// In order to place the context menu correctly I should take the
		// 'complexTextField' coordinates as a reference
		calculateContextPosition();
		
		// Bottom edge of the main window on screen; the menu's max height is the room left below
		// the field minus a 5px gap, so the list scrolls instead of running past the window.
		double windowH = (Main.getPrimaryStage()
				.getHeight() + Main.getPrimaryStage()
						.getY());
		
		complexListContextMenu.setStyle("-fx-max-height:" + (windowH - clickY - 5) + "px;");
		
		// Shown one field-height below the field's top, i.e. just under it.
		complexListContextMenu.show(complexTextField, clickX, clickY + complexTextField.getHeight());
		
		contextButton.setStyle("-fx-background-image: url(/assets/icons/chevron_up.png);");
	}
	
	// Context menu behaviour if the user clicks the "--|" button
	private void onContextButtonPress()
	{
		// The button toggles: a press while a menu exists closes it and forgets it, otherwise it
		// opens the full unfiltered list.
		if (complexListContextMenu != null)
		{
			complexListContextMenu.hide();
			complexListContextMenu = null;
		}
		else
		{
			complexListContextMenu = contextMenuService.creatComplexListMenuNew(complexTextField, contextItemsList, this);
			complexListContextMenu.setOnHidden(windowEvent ->
					                                   contextButton.setStyle("-fx-background-image: url(/assets/icons" +
							                                                          "/chevron_down" +
							                                                          ".png);"));
			// In order to place the context menu correctly I should take the
			// 'complexTextField' coordinates as a reference
			calculateContextPosition();
			
			double windowH = (Main.getPrimaryStage()
					.getHeight() + Main.getPrimaryStage()
							.getY());
			
			complexListContextMenu.setStyle("-fx-max-height:" + (windowH - clickY - 5) + "px;");
			
			complexListContextMenu.show(complexTextField, clickX, clickY + complexTextField.getHeight());
			
			contextButton.setStyle("-fx-background-image: url(/assets/icons/chevron_up.png);");
		}
	}
	
	VBox getRootPane()
	{
		var root      = new VBox();
		var bodyPanel = new VBox();
		
		root.getStyleClass().add("dialog_scene_root_pane");
		
		// Program name field
		var programNameLabel = new Label(I18N.get("program_name", true));
		programNameLabel.getStyleClass().add("information_label_style");
		var programNameTextField = new TextField();
		programNameTextField.getStyleClass().add("new_program_text_view_style");
		programNameTextField.setPromptText(I18N.get("new_program", true));
		programNameTextField.requestFocus();
		// Prefills the name from the current program when it has one, so resaving keeps the old
		// name.
		if (!createNewProgramSceneController.getCurrentProgram().getLocaleName().isEmpty())
			programNameTextField.setText(createNewProgramSceneController.getCurrentProgram().getLocaleName());
		else
			programNameTextField.setText("");
		
		// Complex name field ( SELECT COMPLEX MODEL TEXT FIELD )
		var complexNameLabel = new Label(I18N.get("complex", true));
		complexNameLabel.getStyleClass().add("information_label_style");
		complexTextField = new TextField();
		complexTextField.setPromptText(I18N.get("search_for_the_complex", true));
		complexTextField.getStyleClass().add("select_complex_text_field_style");
		
		// Pre-select the current complex, if there is one ( for easier user select )
		var parentComplex = createNewProgramSceneController.getCurrentComplexModel();
		
		// Without a parent complex the field stays empty, which keeps Save disabled until a
		// complex is chosen.
		if (parentComplex != null)
		{
			complexTextField.setText(parentComplex.getLocaleName());
			this.currentComplexModel = parentComplex;
			this.complexChosen.set(true);
		}
		
		contextButton = new Button();
		contextButton.getStyleClass().add("context_button");
		contextButton.setOnMousePressed(event ->
				                                {
					                                onContextButtonPress();
					                                // Consumed so the press does not also reach the text
					                                // field or scene, where it would trigger the field's
					                                // click handler or start a window drag.
					                                event.consume();
				                                });
		
		// Add listeners to help us filter items in our context menu ListView
		complexTextField.textProperty()
				.addListener(complexTextFieldChangeListener);
		
		// A click reopens the menu filtered by the current text, passing an empty old value
		// because the listener only uses the new one.
		complexTextField.setOnMouseClicked(mouseEvent -> onChangeComplexTextField(null, "", complexTextField.getText()));
		
		// Create the fields & button VBox
		// Margins
		VBox.setMargin(programNameLabel, new Insets(32.0, 0.0, 0.0, 54.0));
		VBox.setMargin(programNameTextField, new Insets(8.0, 54.0, 0.0, 54.0));
		VBox.setMargin(complexNameLabel, new Insets(16.0, 0.0, 0.0, 54.0));
		HBox.setMargin(complexTextField, new Insets(8.0, 0.0, 0.0, 54.0));
		HBox.setMargin(contextButton, new Insets(8.0, 54.0, 0.0, 0.0));
		HBox.setHgrow(complexTextField, Priority.ALWAYS);
		
		var complexSearchBox = new HBox();
		complexSearchBox.getChildren().addAll(complexTextField, contextButton);
		
		var saveButton   = new Button(I18N.get("save", true));
		var cancelButton = new Button(I18N.get("cancel", true));
		
		saveButton.getStyleClass().add("simple_gradient_background_button");
		cancelButton.getStyleClass().add("simple_border_gradient_button_test");
		saveButton.setOnAction(event ->
				                       {
					                       // The model saved is the last one set, not whatever
					                       // text is typed in the field; Save is enabled only once a
					                       // complex is set and the text is non-empty.
					                       createNewProgramSceneController.saveProgramModel(programNameTextField.getText(), this.currentComplexModel);
					                       this.close();
				                       });
		cancelButton.setOnAction(event ->
				                         {
					                         // Cancel clears the controller's current complex;
					                         // closing with the top close button does not.
					                         createNewProgramSceneController.setCurrentComplexModel(null);
					                         this.close();
				                         });
		
		// Disable the save button if any of those 2 text fields are empty or no complex is chosen
		saveButton.disableProperty()
				.bind(Bindings.isEmpty(programNameTextField.textProperty())
						      .or(Bindings.isEmpty(complexTextField.textProperty()))
						      .or(complexChosen.not()));
		
		var buttonPanel = new HBox();
		buttonPanel.setAlignment(Pos.CENTER_RIGHT);
		
		programNameTextField.setOnKeyPressed(event ->
				                                     {
					                                     // Enter saves only under the same rule as the
					                                     // button, so an empty field cannot be saved from the
					                                     // keyboard.
					                                     if ((event.getCode() == KeyCode.ENTER) && !saveButton.isDisable())
						                                     saveButton.fire();
				                                     });
		
		// Margins
		HBox.setMargin(saveButton, new Insets(0.0, 55.0, 0.0, 0.0));
		HBox.setMargin(cancelButton, new Insets(0.0, 16.0, 0.0, 0.0));
		
		buttonPanel.getChildren().addAll(cancelButton, saveButton);
		VBox.setMargin(buttonPanel, new Insets(62.0, 0.0, 28.0, 0.0));
		
		bodyPanel.getChildren()
				.addAll(programNameLabel, programNameTextField, complexNameLabel, complexSearchBox);
		
		// Focus is requested again after the scene is shown; the earlier request happens before
		// the field is in any scene and has no effect.
		Platform.runLater(programNameTextField::requestFocus);
		root.getChildren().addAll(getTopPane(), bodyPanel, buttonPanel);
		
		return root;
	}
	
	/**
	 * Empty text shows every user program; otherwise items match when their localized name
	 * contains the text, ignoring case.
	 */
	private void onChangeComplexTextField(ObservableValue<? extends String> observable, String oldValue, String newValue)
	{
		if (newValue.isEmpty())
		{
			openContextMenu(contextItemsList);
		}
		else
		{
			// Filter the items by the typed text
			List<BaseItem<?>> filteredList = contextItemsList.stream()
					.filter(item -> item.getLocaleName()
							.toLowerCase()
							.contains(newValue.toLowerCase()))
					.collect(Collectors.toList());
			openContextMenu(filteredList);
		}
	}
	
	// Main panel - Title label & Close button
	HBox getTopPane()
	{
		topPane = new HBox();
		topPane.getStyleClass()
				.add("dialog_top_pane_style");
		
		var closeButton = new Button();
		var titleLabel  = new Label();
		
		// ADD image icon
		var titleImageView = new ImageView(new Image("/assets/icons/add_ico.png"));
		HBox.setMargin(titleImageView, new Insets(0.0, 0.0, 0.0, 20.0));
		
		titleLabel.getStyleClass()
				.add("dialog_title_Label");
		titleLabel.setText(I18N.get("save_program_as", true));
		HBox.setMargin(titleLabel, new Insets(0.0, 0.0, 0.0, 15.0));
		
		closeButton.getStyleClass()
				.add("close_button");
		closeButton.setOnAction(event ->
				                        close());
		
		// adding the elements
		final HBox leftNodes = new HBox(titleImageView, titleLabel);
		leftNodes.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(leftNodes, Priority.ALWAYS);
		topPane.getChildren()
				.addAll(leftNodes, closeButton);
		HBox.setMargin(closeButton, new Insets(0.0, 24.0, 0.0, 0.0));
		
		return topPane;
	}
}
