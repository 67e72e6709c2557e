/*
 * Builds JavaFX context menus that act as drop-down pickers and search-result lists, and connects
 * each item's action back to the MainController, a SaveProgramDialog or a CompilingProgramsDialog.
 * The two complex pickers start with an entry for creating a complex, followed by one entry per
 * BaseItem. Picking an entry writes the item's name into the owning TextField. Depending on the
 * method, it also records the selection on the dialog or stores the item id as the field's id. The
 * search menus render every hit through createSearchMenuItem, which highlights the query inside
 * the item's search path and lets the hit be dragged out as JSON. showContextMenu opens a built
 * menu directly below the control it belongs to.
 */
package Helpers;

import Controllers.MainController;

import Data.Models.BaseItem;
import Data.Models.ComplexModel;
import Data.Models.ProgramModel;

import Dialogs.CompilingProgramsDialog;
import Dialogs.NewComplexDialog;
import Dialogs.SaveProgramDialog;

import Interfaces.SessionAction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import sample.Main;

/**
 * Сервис для управления контекстными меню.
 * Обязанности/функции:
 * 1) Предоставлять метод для создания меню со списком сложных моделей.
 * 2) Предоставлять метод для создания меню со списком найденных по поисковому запросу моделей.
 * 3) Предоставлять метод для конвертации моделей в пункты меню.
 * 4) Предоставлять метод для вставки меню в диалог по методу, аналогичному выпадающему.
 * Используемые элементы/классы: {@link MainController}
 */
public class ContextMenuService
{

  /**
   * Receives newly created complexes, opens the scene for a chosen search hit and supplies the
   * user complex list controller to NewComplexDialog.
   */
  private final MainController mainController;

  public ContextMenuService(MainController mainController) {this.mainController = mainController;}

  /**
   * Builds the picker for the save-program dialog: an inline text field for naming a new complex,
   * followed by one entry per element of baseItemList. Each entry casts its element to
   * ComplexModel when it is picked, so any other BaseItem subtype in the list fails with
   * ClassCastException at selection time.
   */
  public ContextMenu creatComplexListMenuNew(TextField complexTextField, List<BaseItem<?>> baseItemList, SaveProgramDialog saveProgramDialog) {

    ContextMenu contextMenu = new ContextMenu();
    contextMenu.getStyleClass().add("context_menu");


    // The menu is 40px wider than the field it drops from. For a 300px field, the pref, min and
    // max width are all set to 340px, which pins the width.
    double width = complexTextField.getWidth() + 40;
    contextMenu.setStyle("-fx-pref-width: " + width + "px; " +
                         "   -fx-max-width: " + width + "px; " +
                         "   -fx-min-width: " + width + "px;");

    HBox newComplexPanel = new HBox();
    newComplexPanel.getStyleClass().add("create_new_complex_panel");

    TextField newComplexTextField = new TextField();
    newComplexTextField.setPromptText(I18N.get("add_new_complex",false).toUpperCase());
    newComplexTextField.getStyleClass().add("item_name_textfield");
    // The field stays disabled until its menu item is activated. The focus listener below disables
    // it again whenever it loses focus.
    newComplexTextField.setDisable(true);
    HBox.setHgrow(newComplexTextField, Priority.ALWAYS);

    CustomMenuItem newComplexItem = new CustomMenuItem(newComplexPanel);
    newComplexItem.getStyleClass().add("create_new_complex_context_menu_item");
    // Keeps the menu open after the item is activated, so the user can type the new name into the
    // field it just enabled.
    newComplexItem.setHideOnClick(false);
    newComplexItem.setOnAction(event -> {
      newComplexTextField.setDisable(false);
      newComplexTextField.requestFocus();
    });

    // While the field has focus, the panel border is removed. When focus leaves, the 1px border
    // comes back, the field is disabled again and the menu item's own text is cleared.
    newComplexTextField.focusedProperty().addListener((observ, oldValue, newValue) -> {
      if (newValue) {
        newComplexPanel.setStyle("-fx-border-width: 0px;");
      }
      else {
        newComplexPanel.setStyle("-fx-border-width: 1px;");
        newComplexTextField.setDisable(true);
        newComplexItem.setText("");
      }
    });

    newComplexTextField.setOnKeyPressed(event -> {
      // Enter on an empty field is ignored, so a complex with an empty name is never created here.
      if (event.getCode() == KeyCode.ENTER && !newComplexTextField.getText().isEmpty()) {

        // The new complex is tied to the current user group taken from Main. It is registered with
        // the controller before it is shown as the selection.
        ComplexModel selectedComplexModel = new ComplexModel(newComplexTextField.getText(), Main.getUserGroupModel());

        mainController.addComplexToUserComplexList(selectedComplexModel);

        // The dialog's change listener is detached while the text is set from code, so it does not
        // react to this change. It is reattached afterwards. Each complex entry below repeats this
        // remove, set, add order.
        complexTextField.textProperty().removeListener(saveProgramDialog.complexTextFieldChangeListener);
        complexTextField.setText(selectedComplexModel.getName());
        complexTextField.requestFocus();
        saveProgramDialog.setSelectedComplex(selectedComplexModel);
        complexTextField.textProperty().addListener(saveProgramDialog.complexTextFieldChangeListener);

        // An explicit hide is required because this item has hideOnClick turned off, so activating
        // it never closes the menu.
        contextMenu.hide();
      }

    });

    ImageView titleImageView = new ImageView(new Image("/assets/icons/folder_with_plus.png"));
    HBox.setMargin(titleImageView, new Insets(0, 0, 0, 22));
    HBox.setMargin(newComplexTextField, new Insets(5, 18, 5, 30));
    HBox.setHgrow(newComplexTextField, Priority.ALWAYS);

    newComplexPanel.getChildren().addAll(titleImageView, newComplexTextField);
    contextMenu.getItems().add(newComplexItem);

    for (BaseItem<?> userComplex : baseItemList) {

      HBox complexPanel = new HBox();
      complexPanel.getStyleClass().add("new_complex_panel");

      // Every row is pinned to the same width as the menu, so all rows line up with the creation
      // panel.
      complexPanel.setStyle("-fx-pref-width: " + width + "px; " +
                            "   -fx-max-width: " + width + "px; " +
                            "   -fx-min-width: " + width + "px;");

      Label nameLabel = new Label(userComplex.getLocaleName());
      nameLabel.getStyleClass().add("new_complex_label");

      ImageView imageView = new ImageView(new Image("/assets/icons/folder_ico.png"));
      HBox.setMargin(imageView, new Insets(0, 0, 0, 22));
      HBox.setMargin(nameLabel, new Insets(0, 0, 0, 28));

      complexPanel.getChildren().addAll(imageView, nameLabel);

      CustomMenuItem complexItem = new CustomMenuItem(complexPanel);
      complexItem.getStyleClass().add("context_menu_item");
      // Unlike the Enter handler, this records the selected complex before changing the text.
      // Ordinary entries keep the default hide-on-click, so the menu closes after a pick.
      complexItem.setOnAction(actionEvent -> {
        saveProgramDialog.setSelectedComplex((ComplexModel) userComplex);

        complexTextField.textProperty().removeListener(saveProgramDialog.complexTextFieldChangeListener);
        complexTextField.setText(userComplex.getLocaleName());
        complexTextField.requestFocus();
        complexTextField.textProperty().addListener(saveProgramDialog.complexTextFieldChangeListener);
      });

      contextMenu.getItems().add(complexItem);
    }

    return contextMenu;
  }

  /**
   * Builds a picker variant with a fixed 574px width that reports nothing to a dialog. The choice
   * lives only in the field: the item's name goes into its text and the item's id into its node
   * id, both set by getComplexMenuItem.
   */
  public ContextMenu creatComplexListMenu(TextField complexTextField, List<BaseItem<?>> baseItemList) {

    ContextMenu contextMenu = new ContextMenu();
    contextMenu.getStyleClass().add("context_menu");

    contextMenu.setStyle("-fx-pref-width: 574px;");
    HBox newComplexPanel = new HBox();
    newComplexPanel.getStyleClass().add("new_complex_panel");
    Label titleLabel = new Label(I18N.get("add_new_complex",false).toUpperCase());
    titleLabel.getStyleClass().add("new_complex_label");

    ImageView titleImageView = new ImageView(new Image("/assets/icons/plus_blue.png"));
    HBox.setMargin(titleImageView, new Insets(0, 0, 0, 14));
    HBox.setMargin(titleLabel, new Insets(0, 0, 0, 12));

    newComplexPanel.getChildren().addAll(titleImageView, titleLabel);

    CustomMenuItem newComplexItem = new CustomMenuItem(newComplexPanel);
    newComplexItem.getStyleClass().add("new_complex_context_menu_item");
    // Opens a modal NewComplexDialog prefilled with a localized default name. showAndWait blocks
    // until the dialog closes. A null complex model afterwards means nothing was created, and the
    // field is left unchanged.
    newComplexItem.setOnAction(actionEvent -> {

      ComplexModel newComplex = new ComplexModel(I18N.get("my_complex",false), Main.getUserGroupModel());
      NewComplexDialog newComplexDialog = new NewComplexDialog(newComplex,
                                                               mainController.getUserComplexListController());

      newComplexDialog.showAndWait();
      if (newComplexDialog.getComplexModel() != null) {

        complexTextField.setText(newComplexDialog.getComplexModel().getName());
        complexTextField.requestFocus();
        // The id is stored as text through String.valueOf; for example, id 42 becomes the node id
        // "42".
        complexTextField.setId(String.valueOf(newComplexDialog.getComplexModel().getId()));

        // The new complex is appended at the end of this same menu, after the existing entries, so
        // it can be picked again if the menu instance is shown again.
        contextMenu.getItems().add(getComplexMenuItem(newComplexDialog.getComplexModel(), complexTextField));
      }
    });

    contextMenu.getItems().add(newComplexItem);

    for (BaseItem<?> userComplex : baseItemList) {
      contextMenu.getItems().add(getComplexMenuItem(userComplex, complexTextField));
    }

    return contextMenu;
  }

  /**
   * Produces the same item as getComplexMenuItem: a plain MenuItem with the localized name, capped
   * at 213px, that copies the name and id into the field when chosen.
   */
  private MenuItem getComplexMenuItemWithIcon(BaseItem<?> baseItem, TextField complexTextField) {

    MenuItem menuItem = new MenuItem(baseItem.getLocaleName());
    menuItem.getStyleClass().add("context_menu_item");
    menuItem.setStyle("-fx-max-width: 213px;");
    menuItem.setOnAction(actionEvent -> {
      complexTextField.setText(baseItem.getLocaleName());
      complexTextField.requestFocus();
      complexTextField.setId(String.valueOf(baseItem.getId()));
    });

    return menuItem;
  }

  /**
   * Choosing the item puts its localized name into the text field, gives it focus and stores the
   * id, converted with String.valueOf, as the field's node id.
   */
  private MenuItem getComplexMenuItem(BaseItem<?> baseItem, TextField complexTextField) {

    MenuItem menuItem = new MenuItem(baseItem.getLocaleName());
    menuItem.getStyleClass().add("context_menu_item");
    menuItem.setStyle("-fx-max-width: 213px;");
    menuItem.setOnAction(actionEvent -> {
      complexTextField.setText(baseItem.getLocaleName());
      complexTextField.requestFocus();
      complexTextField.setId(String.valueOf(baseItem.getId()));
    });

    return menuItem;
  }

  /**
   * Places the menu in screen coordinates under the control's top-left corner, offset down by the
   * control's height. If the menu is already showing it is left where it is. The control must
   * already be in a scene that has a window, because both are read here.
   */
  public static void showContextMenu(Control control, ContextMenu contextMenu) {

    if (!contextMenu.isShowing()) {
      Scene scene = control.getScene();

      Point2D windowCoord = new Point2D(scene.getWindow().getX(), scene.getWindow().getY());
      Point2D sceneCoord = new Point2D(scene.getX(), scene.getY());
      Point2D nodeCoord = control.localToScene(0.0, 0.0);
      // Screen X is the window X plus the scene's offset inside the window plus the control's
      // offset inside the scene. For example, 100 + 8 + 50 gives 158. Each coordinate is rounded
      // to a whole pixel.
      double clickX = Math.round(windowCoord.getX() + sceneCoord.getX() + nodeCoord.getX());
      double clickY = Math.round(windowCoord.getY() + sceneCoord.getY() + nodeCoord.getY());

      contextMenu.setWidth(control.getWidth());
      // Adding the control's height moves the menu's top edge to the control's bottom edge. For
      // example, a control at screen y 200 with height 30 opens the menu at y 230.
      contextMenu.show(control, clickX, clickY + control.getHeight());

    }

  }

  /**
   * Splits search hits into a programs section followed by a complexes section, each headed by a
   * disabled title item. Hits of any other type are not shown. Choosing a hit asks the main
   * controller to switch to the scene for that hit's item type.
   */
  public ContextMenu creatSearchItemListMenu(double contextWidth, List<BaseItem<?>> baseItemList, String searchString) {

    ContextMenu contextMenu = new ContextMenu();
    contextMenu.getStyleClass().add("context_menu");

    System.out.println("Context width - " + contextWidth);
    contextMenu.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                         "   -fx-max-width: " + contextWidth + "px; " +
                         "   -fx-min-width: " + contextWidth + "px;");

    // With no hits, the menu holds only a single disabled "nothing found" entry and is returned at
    // once.
    if (baseItemList.size() == 0) {
      MenuItem infContextItem = new MenuItem(I18N.get("nothing_found", true));
      infContextItem.getStyleClass().add("title_context_menu_item");
      infContextItem.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                              "   -fx-max-width: " + contextWidth + "px; " +
                              "   -fx-min-width: " + contextWidth + "px;");
      infContextItem.setDisable(true);
      contextMenu.getItems().add(infContextItem);
      return contextMenu;
    }

    List<BaseItem<?>> programItemList = baseItemList.stream().
      filter(item -> item instanceof ProgramModel).collect(Collectors.toList());

    List<BaseItem<?>> complexItemList = baseItemList.stream().
      filter(item -> item instanceof ComplexModel).collect(Collectors.toList());


    // A section and its title are added only when that group is non-empty. Results made only of
    // complexes therefore show no program title.
    if (programItemList.size() > 0) {

      // Each group keeps its first 20 hits in incoming order. For example, 35 programs and 5
      // complexes show 20 program rows and 5 complex rows.
      if (programItemList.size() > 20) {
        programItemList = programItemList.subList(0, 20);
      }

      MenuItem programTitleMenuItem = new MenuItem(I18N.get("many_program", true));
      programTitleMenuItem.getStyleClass().add("title_context_menu_item");
      programTitleMenuItem.setDisable(true);
      programTitleMenuItem.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                                    "   -fx-max-width: " + contextWidth + "px; " +
                                    "   -fx-min-width: " + contextWidth + "px;");

      contextMenu.getItems().add(programTitleMenuItem);

      for (BaseItem<?> program : programItemList) {

        CustomMenuItem searchMenuItem = createSearchMenuItem(program, searchString, contextWidth);
        // The lambda captures this iteration's item, so each row opens its own program.
        searchMenuItem.setOnAction(actionEvent -> mainController.setSceneByItem(program.getItemType(), program));
        contextMenu.getItems().add(searchMenuItem);

      }
    }

    if (complexItemList.size() > 0) {

      if (complexItemList.size() > 20) {
        complexItemList = complexItemList.subList(0, 20);
      }


      MenuItem complexTitleMenuItem = new MenuItem(I18N.get("many_complex", true));
      complexTitleMenuItem.getStyleClass().add("title_context_menu_item");
      complexTitleMenuItem.setDisable(true);
      complexTitleMenuItem.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                                    "   -fx-max-width: " + contextWidth + "px; " +
                                    "   -fx-min-width: " + contextWidth + "px;");

      contextMenu.getItems().add(complexTitleMenuItem);

      for (BaseItem<?> complex : complexItemList) {
        CustomMenuItem searchMenuItem = createSearchMenuItem(complex, searchString, contextWidth);
        searchMenuItem.setOnAction(actionEvent -> mainController.setSceneByItem(complex.getItemType(), complex));
        contextMenu.getItems().add(searchMenuItem);

      }
    }

    return contextMenu;

  }

  /**
   * Builds the program search for the compiling dialog. The menu is as wide as searchTextField and
   * starts with a disabled blank spacer, followed by at most ten hits. Choosing a hit puts the
   * program's search path into the field and hands a copy of the program to the dialog. Which
   * dialog setter is called depends on whether the field is the dialog's electrodes field or its
   * inductor field.
   */
  public ContextMenu creatSearchProgramListMenu(TextField searchTextField, List<BaseItem<?>> baseItemList, String searchString, CompilingProgramsDialog compilingProgramsDialog) {

    ContextMenu contextMenu = new ContextMenu();
    contextMenu.getStyleClass().add("context_menu");

    double contextWidth = searchTextField.getWidth();
    System.out.println("Context width - " + contextWidth);

    contextMenu.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                         "   -fx-max-width: " + contextWidth + "px; " +
                         "   -fx-min-width: " + contextWidth + "px;");

    // The spacer is added before the empty check, so it also sits above the "nothing found" entry.
    MenuItem emptyContextItem = new MenuItem("");
    emptyContextItem.getStyleClass().add("empty_context_menu_item");
    emptyContextItem.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                              "   -fx-max-width: " + contextWidth + "px; " +
                              "   -fx-min-width: " + contextWidth + "px;");
    emptyContextItem.setDisable(true);
    contextMenu.getItems().add(emptyContextItem);

    if (baseItemList.size() == 0) {
      MenuItem infContextItem = new MenuItem(I18N.get("nothing_found", true));
      infContextItem.getStyleClass().add("title_context_menu_item");
      infContextItem.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                              "   -fx-max-width: " + contextWidth + "px; " +
                              "   -fx-min-width: " + contextWidth + "px;");
      infContextItem.setDisable(true);
      contextMenu.getItems().add(infContextItem);
      return contextMenu;
    }

    // Only the first ten hits are shown; for example, 14 hits give 10 rows.
    if (baseItemList.size() > 10) {
      baseItemList = baseItemList.subList(0, 10);
    }

    for (BaseItem<?> program : baseItemList) {

      CustomMenuItem searchMenuItem = createSearchMenuItem(program, searchString, contextWidth);
      searchMenuItem.setOnAction(actionEvent -> {
        // The two field checks run independently. In each, the dialog's listener for that field is
        // removed around setText and restored afterwards. The hit is cast to ProgramModel, so
        // every element of the list must be a ProgramModel. The dialog receives a new ProgramModel
        // built from the hit, not the list element itself.
        if (compilingProgramsDialog.isElectrodesTextField(searchTextField)) {

          compilingProgramsDialog.clearElectrodesTextFieldChangeListener();
          searchTextField.setText(program.getItemSearchPathProperty());
          compilingProgramsDialog.setElectrodeSelectedProgram(new ProgramModel((ProgramModel) program, false));
          compilingProgramsDialog.setElectrodesTextFieldChangeListener();
        }
        if (compilingProgramsDialog.isInductorTextField(searchTextField)) {

          compilingProgramsDialog.clearInductorTextFieldChangeListener();
          searchTextField.setText(program.getItemSearchPathProperty());
          compilingProgramsDialog.setInductorSelectedProgram(new ProgramModel((ProgramModel) program, false));
          compilingProgramsDialog.setInductorTextFieldChangeListener();
        }

      });
      contextMenu.getItems().add(searchMenuItem);

    }

    return contextMenu;

  }

  /**
   * Builds a session picker as wide as actionButton. An optional "all" entry loads session 0, and
   * entries labelled S1 to S<maxSize> load sessions 1 to maxSize. A maxSize of zero or less
   * produces no numbered entries. Session numbers are narrowed to byte, so 128 would load session
   * -128.
   */
  public static ContextMenu creatNumerationListMenu(Button actionButton, int maxSize, boolean withAll, SessionAction sessionAction) {

    ContextMenu contextMenu = new ContextMenu();
    contextMenu.getStyleClass().add("context_menu");

    double contextWidth = actionButton.getWidth();
    System.out.println("Context width - " + contextWidth);

    contextMenu.setStyle("-fx-pref-width: " + contextWidth + "px; " +
                         "   -fx-max-width: " + contextWidth + "px; " +
                         "   -fx-min-width: " + contextWidth + "px;");

    if (withAll) {

      MenuItem allSession = new MenuItem();
      // The label is bound to a binding from I18N rather than set once, so it changes whenever
      // that binding's value changes.
      allSession.textProperty().bind(I18N.createStringBinding("all", true));
      // The "all" load is queued with Platform.runLater and runs on a later FX pulse, while the
      // numbered entries call loadSession immediately.
      allSession.setOnAction(event -> Platform.runLater(()->sessionAction.loadSession((byte) 0)));

      contextMenu.getItems().add(allSession);

    }
    for (int i = 1; i <= maxSize; i++) {

      MenuItem menuItem = new MenuItem("S" + i);

      // A fresh variable is needed each iteration because the lambda can only capture an
      // effectively final value, not the changing loop counter.
      byte finalI = (byte) i;
      menuItem.setOnAction(actionEvent -> sessionAction.loadSession(finalI));
      contextMenu.getItems().add(menuItem);

    }

    return contextMenu;

  }

  /**
   * Renders the item's search path as a TextFlow in which every occurrence of the query is a
   * separately styled, dark-khaki Text between plain Text pieces. It also makes the row a drag
   * source that carries the item.
   */
  private CustomMenuItem createSearchMenuItem(BaseItem<?> baseItem, String searchedString, double itemWidth) {

    String searchPath = baseItem.getItemSearchPathProperty();

    TextFlow textFlowPane = new TextFlow();
    HBox.setHgrow(textFlowPane, Priority.ALWAYS);

    textFlowPane.setStyle("-fx-pref-width: " + itemWidth + "px; " +
                          "   -fx-max-width: " + itemWidth + "px; " +
                          "   -fx-min-width: " + itemWidth + "px;");

    System.out.println(searchPath);
    System.out.println(searchedString);

    // Both strings are lowercased, so matching ignores case. The shown casing is rebuilt
    // afterwards by the StaticHelpers calls.
    searchPath = searchPath.toLowerCase();
    searchedString = searchedString.toLowerCase();
    // Pattern.quote treats the query as literal text, so characters such as "." or "(" match only
    // themselves. The -1 limit keeps trailing empty pieces. For example, "abc/def" split on "b"
    // gives ["a", "c/def"], and "ab" split on "b" gives ["a", ""].
    String[] textArray = searchPath.split(Pattern.quote(searchedString), -1);

    for (int i = 0; i < textArray.length; i++) {

      // Each piece passes through StaticHelpers.capitalizeAll with "/" as the separator. Every
      // piece after the first then has its first character lowered again, because it directly
      // follows a highlighted match.
      String simpleTextString = StaticHelpers.capitalizeAll(textArray[i], "/");

      if (i > 0 && simpleTextString.length() > 0) {
        simpleTextString = simpleTextString.substring(0, 1).toLowerCase() + simpleTextString.substring(1);
      }

      // When the raw piece ends with "/", a "/" is appended to its formatted text, so the
      // separator shows before the next highlight.
      if (textArray[i].endsWith("/")) {
        simpleTextString = simpleTextString + "/";
      }
      Text simpleText = new Text(simpleTextString);
      simpleText.getStyleClass().add("simple_context_menu_item_label");

      textFlowPane.getChildren().add(simpleText);

      // A highlight follows every piece except the last, since the last piece comes after the
      // final match. With a single piece, which means no match, the query is still appended after
      // it. Two pieces give exactly one highlight between them.
      if (textArray.length == 1 || i != (textArray.length - 1)) {

        Text searchedText;

        // A match that directly follows "/" opens a path segment and is shown through
        // StaticHelpers.capitalize. Anywhere else, the lowercased query is shown as is.
        if (textArray[i].endsWith("/")) {
          searchedText = new Text(StaticHelpers.capitalize(searchedString));

        }
        else {
          searchedText = new Text(searchedString);
        }

        System.out.println("Search text is  - " + searchedText.getText());
        searchedText.getStyleClass().add("searched_context_menu_item_label");

        searchedText.setFill(Color.DARKKHAKI);

        textFlowPane.getChildren().add(searchedText);

      }

    }

    // Dragging the row starts a COPY drag whose image is a snapshot of the row and whose string
    // payload is the item serialized by Jackson. If serialization throws, the stack trace is
    // printed and an empty string is carried instead.
    textFlowPane.setOnDragDetected(event -> {

      Dragboard dragboard = textFlowPane.startDragAndDrop(TransferMode.COPY);
      dragboard.setDragView(textFlowPane.snapshot(null, null));

      ClipboardContent clipboardContent = new ClipboardContent();
      ObjectMapper objectWriter = new ObjectMapper();
      String contentString = "";

      try {
        contentString = objectWriter.writeValueAsString(baseItem);
      }
      catch (JsonProcessingException e) {

        e.printStackTrace();

      }

      clipboardContent.putString(contentString);
      dragboard.setContent(clipboardContent);

    });

    // The item keeps the default hide-on-click; each caller attaches its own action.
    CustomMenuItem searchMenuItem = new CustomMenuItem(textFlowPane);
    searchMenuItem.getStyleClass().add("search_context_menu_item");

    return searchMenuItem;

  }

}
