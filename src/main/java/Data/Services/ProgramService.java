package Data.Services;

import Data.Dao.ProgramDAO;
import Data.Entities.Program;
import Data.Models.BaseItem;
import Data.Models.ProgramModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this object for access to ProgramDAO methods and data.
 * Use this in the models and controllers of GUI.
 */
public class ProgramService {
  private final ProgramDAO programDAO;

  /**
   * ProgramService constructor. Throws an exception when dataBasePath is empty.
   *
   * @param dataBasePath target DataBase path.
   * @throws Exception when the dataBasePath is empty or null.
   */
  public ProgramService(String dataBasePath) throws Exception {
    // Empty or null paths are rejected before any DAO is created.
    if (dataBasePath == null || dataBasePath.isEmpty()) {
      throw new Exception("Data base path cannot be empty or null");
    }
    programDAO = new ProgramDAO(dataBasePath);
  }


  /**
   * Accepts any BaseItem, not just programs, and passes the list to the DAO's order-number update.
   */
  public void updateOrderNumber(List<BaseItem<?>> programModelList) {
    this.programDAO.updateOrderNumber(programModelList);
  }

  /**
   * Updates the pause value of the programModel.
   *
   * @param programModel target model.
   */
  public void updateProgramPauseValue(ProgramModel programModel) {
    this.programDAO.updatePauseValue(programModel);
  }
  /**
   * Updates the slide value of the programModel.
   *
   * @param programModel target model.
   */
  public void updateProgramSlideValue(ProgramModel programModel) {
    this.programDAO.updateSlideValue(programModel);
  }
  /**
   * Select all programs.
   *
   * @return list of all program records.
   */
  public List<Program> findAllPrograms() {
    return programDAO.findAll();
  }
  /**
   * Select all programs with the given parent id.
   *
   * @param parentId id of the parent that holds programs.
   * @return list of selected program records.
   */
  public List<Program> findAllPrograms(int parentId) {
    return this.programDAO.findAll(parentId);
  }
  /**
   * Save single program record to DB.
   *
   * @param program the thing saved.
   */
  public int save(Program program) {
    // Returns the DAO result as an int, unlike the long ids returned by ComplexService and
    // GroupService.
    return this.programDAO.save(program);
  }

  /**
   * Save list of programs to DB.
   *
   * @param programList list of all program records.
   */
  public void save(List<Program> programList) {
    this.programDAO.save(programList);
  }
  /**
   * Saves the received models.
   *
   * @param programModelList list of models.
   */
  public void saveProgramModel(List<ProgramModel> programModelList) {
    this.programDAO.saveProgramModel(programModelList);
  }
  /**
   * Saves the received model.
   *
   * @param programModel models.
   */
  public void saveProgramModel(ProgramModel programModel) {
    this.programDAO.saveProgramModel(programModel);
  }
  /**
   * Deletes the received model from database.
   *
   * @param programModel target model.
   * @return success of operation.
   */
  public boolean deleteProgramModel(ProgramModel programModel) {
    return this.programDAO.deleteProgramModel(programModel);
  }
  /**
   * Delete received model from database.
   *
   * @param programModel target model.
   */
  public void deleteProgramModelById(ProgramModel programModel) {
    programDAO.deleteProgramModelById(programModel);
  }
  /**
   * Delete all models in list from database.
   *
   * @param programModelList objects to annihilate.
   */
  public void deleteProgramModelListById(List<ProgramModel> programModelList) {
    programDAO.deleteProgramModelListById(programModelList);
  }
  /**
   * Updates the program records built from the received models.
   *
   * @param programModelList list of models.
   */
  public void updateProgramModel(List<ProgramModel> programModelList) {
    // Each model is converted with its children and keeps its id and parent id, so existing rows
    // are updated instead of inserted. Every model needs a parent item.
    List<Program> programList = new ArrayList<>();
    for (ProgramModel programModel : programModelList) {
      programList.add(programModel.getDataItem(true));
    }
    // The whole list is sent to the DAO in a single update call.
    programDAO.update(programList);
  }
  /**
   * Updates the program record built from the received model.
   *
   * @param programModel model, that will be updated.
   */
  public void updateProgramModel(ProgramModel programModel) {
    // Needs a parent item, because getDataItem builds the parent entity.
    programDAO.update(programModel.getDataItem(true));
  }
  /**
   * Updates the option fields of the program.
   *
   * @param programModel entity that will be updated.
   */
  public void updateOptions(ProgramModel programModel) {
    // The model itself, not a converted entity, is passed to the DAO for the option fields.
    programDAO.updateOptions(programModel);
  }
  /**
   * Updates the program record.
   *
   * @param program entity, that will be updated.
   */
  public void update(Program program) {
    this.programDAO.update(program);
  }
  /**
   * Updates all program records in the list.
   *
   * @param programList entity list, that will be updated.
   */
  public void update(List<Program> programList) {
    this.programDAO.update(programList);
  }
  /**
   * Updates the name fields of the program.
   *
   * @param program entity, that will be updated.
   */
  public void updateName(ProgramModel program) {
    this.programDAO.updateName(program);
  }
} /* end ProgramService */
